// Library code that R8 had merged into ViewStyleUtils (kotlinx.coroutines job states and thread
// context, okhttp date parsing and TLS handshake, okio WebSocket masking, androidx core
// ComplexColor/rounded corners, activity PickVisualMedia, emoji2 index notifier), moved here
// unchanged from ViewStyleUtils.java. Kept out of the build (not-built.txt): the app uses the real
// libraries.
package unnamed;

    /**
     * Cancels parentJob with a JobCancellationError built from the job's own
     * cancellationMessage(), passing the job itself as the error's third argument.
     */
    public static void cancelJob(ParentJob parentJob) {
        parentJob.cancel(new JobCancellationError(parentJob.cancellationMessage(), null, parentJob));
    }

    /**
     * Unwraps one level only: a StateBox yields its state field, and any other value, null
     * included, comes back unchanged.
     */
    public static final Object unwrapValue(Object value) {
        StateBox box;
        if (value instanceof StateBox) {
            box = (StateBox) value;
        } else {
            box = null;
        }
        return box != null ? box.state : value;
    }

    /**
     * An empty hook. notifyOnMainThread posts an IndexNotifier carrying this instance and the
     * index, so the notification runs later on the main thread and not inside the caller.
     */
    public void onIndexChanged(int index) {
    }

    public void notifyOnMainThread(int index) {
        // A new Handler on the main Looper is built for each call; post returns before the task
        // runs.
        new Handler(Looper.getMainLooper()).post(new IndexNotifier(this, index, (byte) 0));
    }

    /**
     * With a null state, the count is first folded out of effectArgs with FIRST_KEY, starting from
     * a boxed 0. A result that is that same boxed zero (an identity check, not equals) maps to the
     * NO_THREAD_ELEMENTS_STATE sentinel. Any other Integer seeds a ThreadStateHolder of that size,
     * which is folded with THIRD_KEY. Any other state type goes to throwClassCast.
     */
    public static final Object resolveIndex(EffectArgs effectArgs, Object state) {
        Integer zero = 0;
        if (state == null) {
            state = effectArgs.fold(zero, FIRST_KEY);
            state.getClass();
        }
        if (state == zero) {
            return NO_THREAD_ELEMENTS_STATE;
        }
        if (state instanceof Integer) {
            return effectArgs.fold(new ThreadStateHolder(((Number) state).intValue(), effectArgs), THIRD_KEY);
        }
        Preconditions.throwClassCast();
        return null;
    }

    /**
     * TypedValue types 28 to 31 are Android's color-int range, so a literal color is wrapped
     * directly from typedValue.data. Anything else is inflated as a resource, with resource id 0
     * when the attribute has no reference. Three cases fall through to a ComplexColor holding 0: a
     * missing attribute, an inflation exception (logged) and a null inflation result.
     */
    public static ComplexColor loadComplexColor(TypedArray typedArray, XmlPullParser xmlPullParser, Resources.Theme theme, String name, int index) {
        if (hasAndroidAttribute(xmlPullParser, name)) {
            TypedValue typedValue = new TypedValue();
            typedArray.getValue(index, typedValue);
            int type = typedValue.type;
            if (type >= 28 && type <= 31) {
                return new ComplexColor(null, null, typedValue.data);
            } else {
                Resources resources = typedArray.getResources();
                int resourceId = typedArray.getResourceId(index, 0);
                ComplexColor complexColor;
                try {
                    complexColor = ComplexColor.inflate(resources, resourceId, theme);
                } catch (Exception e) {
                    Log.e("ComplexColorCompat", "Failed to inflate ComplexColor.", e);
                    complexColor = null;
                }
                if (complexColor != null) {
                    return complexColor;
                }
            }
        }
        return new ComplexColor(null, null, 0);
    }

    /**
     * Below API 31, or when the display reports no corner at cornerPosition, the result is null.
     * Platform positions 0 to 3 (top-left, top-right, bottom-right, bottom-left) map to the same
     * numbers. Any other position goes to throwIllegalArgumentMessage with the value appended.
     */
    public static RoundedCornerInfo getRoundedCornerInfo(Display display, int cornerPosition) {
        if (Build.VERSION.SDK_INT >= 31) {
            RoundedCorner roundedCorner = display.getRoundedCorner(cornerPosition);
            if (roundedCorner != null) {
                int position = roundedCorner.getPosition();
                int corner;
                if (position != 0) {
                    corner = 1;
                    if (position != 1) {
                        corner = 2;
                        if (position != 2) {
                            corner = 3;
                            if (position != 3) {
                                Preconditions.throwIllegalArgumentMessage(ConstraintTypes.appendNumber(position, "Invalid position: "));
                                return null;
                            }
                        }
                    }
                } else {
                    corner = 0;
                }
                int radius = roundedCorner.getRadius();
                return new RoundedCornerInfo(corner, radius, roundedCorner.getCenter());
            }
        }
        return null;
    }

    public static String mimeTypeOf(MediaFilter mediaFilter) {
        if (mediaFilter instanceof ImageMediaFilter) {
            return "image/*";
        }
        if (mediaFilter instanceof AnyMediaFilter) {
            return null;
        }
        Preconditions.throwUnsupported();
        return null;
    }

    /**
     * The string is read token by token up to end, and each token is tried against the time, day,
     * month and year patterns in that order. Each field is filled from the first token that
     * matches its pattern, and later matches for a filled field are ignored. Fields still at -1
     * afterwards fail the range checks below.
     */
    public static long parseHttpDate(int end, String str) {
        int year = -1;
        int hour = -1;
        int dayOfMonth = -1;
        int month = -1;
        int minute = -1;
        int second = -1;

        int position = scanToken(str, 0, end, false);
        Matcher matcher = BitMasks.TIME_PATTERN.matcher(str);

        int tokenEnd;
        for (; position < end; position = scanToken(str, tokenEnd, end, false)) {
            tokenEnd = scanToken(str, position + 1, end, true);
            matcher.region(position, tokenEnd);
            if (hour == -1 && matcher.usePattern(BitMasks.TIME_PATTERN).matches()) {
                String group = matcher.group(1);
                group.getClass();
                hour = Integer.parseInt(group);
                String group2 = matcher.group(2);
                group2.getClass();
                minute = Integer.parseInt(group2);
                String group3 = matcher.group(3);
                group3.getClass();
                second = Integer.parseInt(group3);
            } else if (dayOfMonth == -1 && matcher.usePattern(BitMasks.DAY_OF_MONTH_PATTERN).matches()) {
                String group4 = matcher.group(1);
                group4.getClass();
                dayOfMonth = Integer.parseInt(group4);
            } else if (month == -1 && matcher.usePattern(BitMasks.MONTH_PATTERN).matches()) {
                String group5 = matcher.group(1);
                group5.getClass();
                String lowerCase = group5.toLowerCase(Locale.US);
                lowerCase.getClass();
                String pattern = BitMasks.MONTH_PATTERN.pattern();
                pattern.getClass();
                // The month number is the matched name's position inside MONTH_PATTERN's own
                // source text divided by 4. It is then passed to the calendar as month - 1.
                month = StringsHelper.indexOf(pattern, lowerCase, 0, 6) / 4;
            } else if (year == -1 && matcher.usePattern(BitMasks.YEAR_PATTERN).matches()) {
                String group6 = matcher.group(1);
                group6.getClass();
                year = Integer.parseInt(group6);
            }
            // The next scan starts one past the token's end, stepping over the delimiter that
            // ended it.
            tokenEnd = tokenEnd + 1;
        }

        // Two-digit years pivot at 70: "94" becomes 1994 and "05" becomes 2005. Years of three
        // digits or more stay as parsed, and any that are below 1601 are rejected next.
        if (70 <= year && year < 100) {
            year += 1900;
        }
        if (year >= 0 && year < 70) {
            year += 2000;
        }
        if (year < 1601) {
            Preconditions.throwIllegalArgumentMessage("Failed requirement.");
            return 0L;
        }
        if (month == -1) {
            Preconditions.throwIllegalArgumentMessage("Failed requirement.");
            return 0L;
        }
        // Accepted ranges: day 1 to 31, hour 0 to 23, and minute and second 0 to 59. Day validity
        // for the month (for example 30 February) is not checked here; the non-lenient calendar
        // rejects it when getTimeInMillis computes the result.
        if (1 > dayOfMonth || dayOfMonth >= 32) {
            Preconditions.throwIllegalArgumentMessage("Failed requirement.");
            return 0L;
        }
        if (hour < 0 || hour >= 24) {
            Preconditions.throwIllegalArgumentMessage("Failed requirement.");
            return 0L;
        }
        if (minute < 0 || minute >= 60) {
            Preconditions.throwIllegalArgumentMessage("Failed requirement.");
            return 0L;
        }
        if (second < 0 || second >= 60) {
            Preconditions.throwIllegalArgumentMessage("Failed requirement.");
            return 0L;
        }
        // Calendar fields 1, 2, 5, 11, 12, 13 and 14 are YEAR, MONTH (zero-based), DAY_OF_MONTH,
        // HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND, set in UTC.
        GregorianCalendar gregorianCalendar = new GregorianCalendar(CommonUtils.UTC_TIME_ZONE);
        gregorianCalendar.setLenient(false);
        gregorianCalendar.set(1, year);
        gregorianCalendar.set(2, month - 1);
        gregorianCalendar.set(5, dayOfMonth);
        gregorianCalendar.set(11, hour);
        gregorianCalendar.set(12, minute);
        gregorianCalendar.set(13, second);
        gregorianCalendar.set(14, 0);
        return gregorianCalendar.getTimeInMillis();
    }

    /**
     * XORs the bytes of the cursor's current segment with the key, cycling through the key.
     * keyIndex carries over between segments, so the key phase continues where the last segment
     * stopped. For example, with a 4-byte key and a 6-byte segment, key bytes 0, 1, 2, 3, 0, 1 are
     * used and the next segment starts at key[2]. An empty key with any bytes to mask fails on the
     * modulo by zero.
     */
    public static void xorWithKey(ByteSink byteSink, byte[] key) {
        long offset;
        int keyIndex = 0;
        key.getClass();
        int length = key.length;
        do {
            byte[] data = byteSink.data;
            int position = byteSink.start;
            int limit = byteSink.end;
            if (data != null) {
                while (position < limit) {
                    int wrapped = keyIndex % length;
                    data[position] = (byte) (data[position] ^ key[wrapped]);
                    position++;
                    keyIndex = wrapped + 1;
                }
            }
            long currentOffset = byteSink.offset;
            SegmentBuffer buffer = byteSink.buffer;
            buffer.getClass();
            if (currentOffset == buffer.size) {
                Preconditions.throwIllegalStateMessage("no more bytes");
                return;
            }
            // Advances to the byte just past the current segment, or to 0 when offset is -1. The
            // loop ends when seek returns -1.
            offset = byteSink.offset;
        } while (byteSink.seek(offset == -1L ? 0L : offset + (byteSink.end - byteSink.start)) != -1);
    }

    /**
     * Identity sentinels for job and thread-context states. They are compared with == (as
     * NO_THREAD_ELEMENTS_STATE is in resolveIndex and consumeResult), so each must stay a single
     * shared instance.
     */
    public static final SystemBarsCallback COMPLETING_ALREADY_STATE = new SystemBarsCallback("COMPLETING_ALREADY", (byte) 8);

    public static final SystemBarsCallback COMPLETING_WAITING_CHILDREN_STATE = new SystemBarsCallback("COMPLETING_WAITING_CHILDREN", (byte) 8);

    public static final SystemBarsCallback COMPLETING_RETRY_STATE = new SystemBarsCallback("COMPLETING_RETRY", (byte) 8);

    public static final SystemBarsCallback TOO_LATE_TO_CANCEL_STATE = new SystemBarsCallback("TOO_LATE_TO_CANCEL", (byte) 8);

    public static final SystemBarsCallback SEALED_STATE = new SystemBarsCallback("SEALED", (byte) 8);

    /**
     * Shared EmptyState instances for the false and true cases.
     */
    public static final EmptyState FALSE_FLAG = new EmptyState(false);

    public static final EmptyState TRUE_FLAG = new EmptyState(true);

    public static final SystemBarsCallback NO_THREAD_ELEMENTS_STATE = new SystemBarsCallback("NO_THREAD_ELEMENTS", (byte) 8);

    /**
     * NO_THREAD_ELEMENTS_STATE, the value resolveIndex returns when the count is zero, needs no
     * restoring and is skipped. A state that is not a ThreadStateHolder first runs a SECOND_KEY
     * fold over effectArgs and then goes to throwClassCast.
     */
    public static final void consumeResult(EffectArgs effectArgs, Object state) {
        if (state != NO_THREAD_ELEMENTS_STATE) {
            if (!(state instanceof ThreadStateHolder)) {
                effectArgs.fold(null, SECOND_KEY).getClass();
                Preconditions.throwClassCast();
                return;
            }
            ThreadElement[] elements = ((ThreadStateHolder) state).elements;
            int last = elements.length - 1;
            if (last >= 0) {
                ThreadElement element = elements[last];
                throw null;
            }
        }
    }

    /**
     * Fold operations of kinds 6, 7 and 8. resolveIndex uses FIRST_KEY to count and THIRD_KEY to
     * fill the holder, and consumeResult uses SECOND_KEY.
     */
    public static final ContextFoldOperation FIRST_KEY = new ContextFoldOperation((byte) 6);

    public static final ContextFoldOperation SECOND_KEY = new ContextFoldOperation((byte) 7);

    public static final ContextFoldOperation THIRD_KEY = new ContextFoldOperation((byte) 8);

    /**
     * Checks run in a fixed order: the cipher suite, then the protocol. A null cipher suite goes
     * to throwIllegalStateMessage, and TLS_NULL_WITH_NULL_NULL or SSL_NULL_WITH_NULL_NULL goes to
     * throwIoException. A null protocol goes to throwIllegalStateMessage, and "NONE" goes to
     * throwIoException. Only after both pass are the certificates read.
     */
    public static TlsHandshake handshakeOf(SSLSession session) {
        List emptyList = EmptyCollections.EMPTY_LIST;
        String cipherSuite = session.getCipherSuite();
        if (cipherSuite != null) {
            if (cipherSuite.equals("TLS_NULL_WITH_NULL_NULL") ? false : !cipherSuite.equals("SSL_NULL_WITH_NULL_NULL")) {
                CipherSuiteInfo suite = CipherSuiteInfo.LOOKUP.forJavaName(cipherSuite);
                String protocol = session.getProtocol();
                if (protocol != null) {
                    if (!"NONE".equals(protocol)) {
                        TlsProtocolVersion tlsVersion = TlsVersionParser.parse(protocol);
                        List peerCertificateList;
                        // An unverified peer makes getPeerCertificates throw
                        // SSLPeerUnverifiedException, which yields an empty peer list rather than
                        // an error. A null array also yields an empty list.
                        try {
                            Certificate[] peerCertificates = session.getPeerCertificates();
                            if (peerCertificates != null) {
                                peerCertificateList = CommonUtils.immutableListOf(Arrays.copyOf(peerCertificates, peerCertificates.length));
                            } else {
                                peerCertificateList = emptyList;
                            }
                        } catch (SSLPeerUnverifiedException e) {
                            peerCertificateList = emptyList;
                        }
                        Certificate[] localCertificates;
                        // Local certificates follow the same rule: a null array gives the empty
                        // list. The peer list is handed over wrapped in a CertificateListSupplier
                        // instead of as a plain list.
                        return new TlsHandshake(tlsVersion, suite,
                                (localCertificates = session.getLocalCertificates()) != null
                                ? CommonUtils.immutableListOf(Arrays.copyOf(localCertificates, localCertificates.length)) : emptyList,
                                new CertificateListSupplier(peerCertificateList, (byte) 0));
                    }
                    Preconditions.throwIoException("tlsVersion == NONE");
                    return null;
                }
                Preconditions.throwIllegalStateMessage("tlsVersion == null");
                return null;
            }
            Preconditions.throwIoException("cipherSuite == ".concat(cipherSuite));
            return null;
        }
        Preconditions.throwIllegalStateMessage("cipherSuite == null");
        return null;
    }
