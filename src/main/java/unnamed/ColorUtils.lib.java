// Library code that R8 had merged into ColorUtils (okhttp HttpUrl percent-coding and CipherSuite
// lookup, okio ByteString, okhttp Conscrypt socket adapter, appcompat menu callbacks, material
// insets padding, lifecycle ViewModel factory), moved here unchanged from ColorUtils.java, whose
// declaration read: public class ColorUtils implements Wrapper, MenuItemCallback,
// SocketAdapterFactory, InsetsListener. Kept out of the build (not-built.txt): the app uses the
// real libraries.
package unnamed;

  // Bits of mask select defaults: 1 pos, 2 limit, 8 alreadyEncoded, 16 strict, 32 plusIsSpace, 64 unicodeAllowed.
  public static String canonicalize(
      String input, String encodeSet, int pos, int limit, int mask) {
    // canonicalize only allocates a buffer once a code point needs rewriting; if none does, the
    // plain substring from pos to limit is returned.
    boolean unicodeAllowed;
    // Both branches leave unicodeAllowed false; only the bit 64 test below can set it.
    if ((mask & 1) != 0) {
      unicodeAllowed = false;
      pos = 0;
    } else {
      unicodeAllowed = false;
    }

    if ((mask & 2) != 0) {
      limit = input.length();
    }

    boolean alreadyEncoded;
    if ((mask & 8) != 0) {
      alreadyEncoded = false;
    } else {
      alreadyEncoded = true;
    }

    boolean strict;
    if ((mask & 16) != 0) {
      strict = false;
    } else {
      strict = true;
    }

    boolean plusIsSpace;
    if ((mask & 32) != 0) {
      plusIsSpace = false;
    } else {
      plusIsSpace = true;
    }

    // With bit 64 clear, code points of 128 and above pass through as UTF-8 instead of being
    // percent-escaped.
    if ((mask & 64) == 0) {
      unicodeAllowed = true;
    }

    input.getClass();

    int codePoint;
    for(int i = pos; i < limit; i += Character.charCount(codePoint)) {
      codePoint = input.codePointAt(i);
      // Rewriting starts at the first code point that is a control char (below 32 or 127),
      // non-ASCII while unicode is not allowed, in encodeSet, a % not accepted as an existing
      // escape, or a + in plusIsSpace mode.
      if (codePoint < 32 || codePoint == 127 || codePoint >= 128 && !unicodeAllowed

              || StringUtils.contains(encodeSet, (char) codePoint)
              || codePoint == 37 && (!alreadyEncoded || strict && !isPercentEncoded(input, i, limit))
              || codePoint == 43 && plusIsSpace) {
        // The untouched prefix from pos to i is copied as is, and from then on every remaining
        // code point up to limit is handled one at a time.
        Buffer out = new Buffer();
        out.writeUtf8(input, pos, i);
        pos = i;
        Object utf8Buffer = null;

        while(pos < limit) {
          int current = input.codePointAt(pos);
          Object pending;
          // In alreadyEncoded mode, tab, LF, form feed and CR are dropped: nothing is written for
          // them.
          if (alreadyEncoded && (current == 9 || current == 10 || current == 12 || current == 13)) {
            pending = utf8Buffer;
          } else if (current == 43 && plusIsSpace) {
            // In alreadyEncoded mode a literal + is kept as +; otherwise it becomes %2B.
            if (alreadyEncoded) {
              pending = "+";
            } else {
              pending = "%2B";
            }

            out.writeUtf8((String)pending);
            pending = utf8Buffer;
          } else if (current < 32 || current == 127 || current >= 128 && !unicodeAllowed

                  || StringUtils.contains(encodeSet, (char) current)
                  || current == 37 && (!alreadyEncoded || strict && !isPercentEncoded(input, pos, limit))) {
            // The scratch buffer is created on first need and reused. The loop below drains it
            // fully, so it is empty for the next code point.
            pending = utf8Buffer;
            if (utf8Buffer == null) {
              pending = new Buffer();
            }

            ((Buffer)pending).writeUtf8CodePoint(current);

            // Each UTF-8 byte of the code point becomes % and two hex digits, high nibble first.
            // For example, with space in encodeSet, byte 32 has high nibble 2 and low nibble 0 and
            // is written as %20.
            while(!((Buffer)pending).exhausted()) {
              byte nextByte = ((Buffer)pending).readByte();
              out.writeByte(37);
              // The mask stops sign extension, so bytes of 128 and above get a high nibble from 8
              // to 15. The low nibble is the same with or without it.
              int unsignedByte = nextByte & 255;
              char[] hexDigits = Hex.HEX_DIGITS;
              int highNibble = unsignedByte >> 4;
              out.writeByte(hexDigits[highNibble & 15]);
              out.writeByte(hexDigits[nextByte & 15]);
            }
          } else {
            out.writeUtf8CodePoint(current);
            pending = utf8Buffer;
          }

          pos += Character.charCount(current);
          utf8Buffer = pending;
        }

        return out.readUtf8();
      }
    }

    // This return is reached only when no code point needed rewriting.
    return input.substring(pos, limit);
  }

  /**
   * decodeHex reads two chars per byte, high nibble first. An odd-length string is logged and
   * gives null rather than throwing.
   */
  public static ByteString decodeHex(String hex) {
    if (hex.length() % 2 == 0) {
      int size = hex.length() / 2;
      byte[] bytes = new byte[size];

      for(int i = 0; i < size; ++i) {
        int charIndex = i * 2;
        bytes[i] = (byte)((HexDecoding.decodeHexDigit(hex.charAt(charIndex)) << 4) + HexDecoding.decodeHexDigit(hex.charAt(charIndex + 1)));
      }

      return new ByteString(bytes);
    } else {
      Logger.e("Unexpected hex string: ".concat(hex));
      return null;
    }
  }

  /**
   * The source string is stored in the utf8 field next to its UTF-8 bytes.
   */
  public static ByteString encodeUtf8(String value) {
    value.getClass();
    ByteString byteString = new ByteString(Objects.requireNonNull(value.getBytes(Charsets.UTF_8)));
    byteString.utf8 = value;
    return byteString;
  }

  /**
   * The new suite is registered under its name in the shared INSTANCES map, replacing any entry
   * already under that name.
   */
  public static TlsCipherSuite newCipherSuite(String javaName) {
    TlsCipherSuite suite = new TlsCipherSuite(javaName);
    TlsCipherSuite.INSTANCES.put(javaName, suite);
    return suite;
  }

  /**
   * The result is true only if the char at pos is % and the two chars after it are hex digits
   * lying before limit. For "%2F" at pos 0, limit 3 gives lastIndex 2 < 3 and true, while limit 2
   * gives false.
   */
  public static boolean isPercentEncoded(String input, int pos, int limit) {
    int lastIndex = pos + 2;
    boolean inRange = lastIndex < limit;
    boolean encoded = false;
    if (inRange) {
      if (input.charAt(pos) == '%'
              && HttpUtil.parseHexDigit(input.charAt(pos + 1)) != -1
              && HttpUtil.parseHexDigit(input.charAt(lastIndex)) != -1) {
        encoded = true;
      }

      return encoded;
    } else {
      return false;
    }
  }

  public static ByteString ofBytes(byte[] bytes) {
    ByteString empty = ByteString.EMPTY;
    int length = bytes.length;
    CompatUtils.checkBounds(bytes.length, 0L, (long)length);
    return new ByteString(ArrayUtilsKt.copyOfRange(0, length, bytes));
  }

  // Bits of mask select defaults: 1 pos, 2 limit, 4 plusIsSpace.
  public static String decode(String input, int pos, int limit, int mask) {
    // decode returns the substring unchanged unless it meets a %, or a + while plusIsSpace is on;
    // plusIsSpace is on when bit 4 is clear.
    boolean plusIsSpace = false;
    if ((mask & 1) != 0) {
      pos = 0;
    }

    if ((mask & 2) != 0) {
      limit = input.length();
    }

    if ((mask & 4) == 0) {
      plusIsSpace = true;
    }

    input.getClass();
    int i = pos;

    while(i < limit) {
      char c = input.charAt(i);
      if (c != '%' && (c != '+' || !plusIsSpace)) {
        ++i;
      } else {
        Buffer out = new Buffer();
        out.writeUtf8(input, pos, i);

        outer:
        while(i < limit) {
          int codePoint;
          while(true) {
            codePoint = input.codePointAt(i);
            int lowIndex;
            // A % is decoded only if two more chars fit before limit and both are hex digits, so
            // "a%41b" gives "aAb". A % followed by non-hex, as in "%zz", is copied literally and
            // the scan moves on by one code point.
            if (codePoint != 37 || (lowIndex = i + 2) >= limit) {
              break;
            }

            int high = HttpUtil.parseHexDigit(input.charAt(i + 1));
            int low = HttpUtil.parseHexDigit(input.charAt(lowIndex));
            if (high != -1 && low != -1) {
              out.writeByte((high << 4) + low);
              // i moves past the % and both hex digits, that is 3 chars ahead.
              i = lowIndex + Character.charCount(codePoint);
              continue outer;
            }

            out.writeUtf8CodePoint(codePoint);
            i += Character.charCount(codePoint);
          }

          // A + becomes a space only in plusIsSpace mode; otherwise it is copied.
          if (codePoint == 43 && plusIsSpace) {
            out.writeByte(32);
            ++i;
          } else {
            out.writeUtf8CodePoint(codePoint);
            i += Character.charCount(codePoint);
          }
        }

        // Escaped bytes are written one at a time and only come together into characters when the
        // buffer is read back as UTF-8 here.
        return out.readUtf8();
      }
    }

    return input.substring(pos, limit);
  }

  /**
   * Closing the menu needs no action from this callback.
   */
  @Override
  public void onCloseMenu(MenuBuilder menu, boolean allMenusAreClosing) {

  }

  @Override
  public boolean matchesSocket(SSLSocket socket) {
    // Only sockets whose class name starts with this package prefix are claimed by this factory.
    return StringsKt.startsWith(socket.getClass().getName(), "com.google.android.gms.org.conscrypt.", false);
  }

  @Override
  public SslSocketProvider create(SSLSocket socket) throws NoSuchMethodException {
    // The loop walks up the superclasses to the one whose simple name is OpenSSLSocketImpl, and
    // the adapter is built over that class rather than the concrete socket class. If the walk runs
    // out of superclasses, an AssertionError is thrown.
    Class socketClass = socket.getClass();

    Class socketClassIterated = socketClass;
    while (!socketClassIterated.getSimpleName().equals("OpenSSLSocketImpl")) {
      socketClassIterated = socketClassIterated.getSuperclass();
      if (socketClassIterated == null) {
        throw new AssertionError("No OpenSSLSocketImpl superclass of socket of type " + socketClass);
      }
    }

    return new AndroidSocketAdapter(socketClassIterated);
  }

  @Override
  public WindowInsetsCompat2 onApplyWindowInsets(View view, WindowInsetsCompat2 insets, RelativePadding padding) {
    // The bottom inset is added to the bottom padding. In RTL layout (direction 1) the right inset
    // goes to start and the left inset to end, so each side still gets the inset of the edge it
    // lies on.
    padding.bottom += insets.bottomInset();
    WeakHashMap weakHashMap = ViewCompat2.VIEW_MAP;

    boolean isRtl = view.getLayoutDirection() == 1 ? true : false;
    int leftInset = insets.leftInset();
    int rightInset = insets.rightInset();
    padding.start += isRtl ? rightInset : leftInset;
    padding.end += isRtl ? leftInset : rightInset;
    view.setPaddingRelative(padding.start, padding.top, padding.end, padding.bottom);

    return insets;
  }

  /**
   * Kind 25 gives a FlaggedModel built with true; every other kind gives a DefaultModel.
   */
  public ModelBase createModel(Class modelClass) {
    switch (kind) {
      case 25:
        return new FlaggedModel(true);
      default:
        return new DefaultModel();

    }
  }

  // Looks a suite up by its name, also under the other of the TLS_ and SSL_ prefixes.
  public synchronized TlsCipherSuite forJavaName(String javaName) {
    // substring(4) drops the four-char prefix before the other one is added. Whatever is found or
    // newly made is stored under the requested name, so the next lookup of that name hits
    // directly. The method is synchronized on this instance.
    javaName.getClass();
    LinkedHashMap instances = TlsCipherSuite.INSTANCES;
    TlsCipherSuite suite = (TlsCipherSuite)instances.get(javaName);
    if (suite == null) {
      suite = (TlsCipherSuite)instances.get(StringsKt.startsWith(javaName, "TLS_", false) ? "SSL_".concat(javaName.substring(4))
              : StringsKt.startsWith(javaName, "SSL_", false) ? "TLS_".concat(javaName.substring(4)) : javaName);
      if (suite == null) {
        suite = new TlsCipherSuite(javaName);
      }

      instances.put(javaName, suite);
    }

    return suite;
  }

  /**
   * Returning false means this callback does not take over opening the submenu.
   */
  @Override
  public boolean onOpenSubMenu(MenuBuilder menu) {
    return false;
  }
