// Kinds of another version of the app that R8 had merged into ClickDispatcher (a popup's key
// change, a guarded task, a link item, a connect-screen device click, the remote display menu, a
// new key profile with the first free number, the key-bar buttons): nothing in this tree
// constructs them and their types (PopupController, Task2, ClickGuard, LinkItem,
// ConnectScreenState, DisplayMenuClickListener, KeyProfileState, KeyButtonBinding...) exist
// nowhere. Moved here unchanged from ClickDispatcher.java; kept out of the build (not-built.txt).
package unnamed;

            /**
             * Kind 0 dismisses the popup, if there is one, before running the key-change task.
             */
            case 0: {
                PopupController controller = (PopupController) targetSnapshot;
                Task2 changeKey = (Task2) argumentSnapshot;
                PopupWindow popupWindow = controller.popupWindow;
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
                changeKey.run();
                return;
            }
            /**
             * Kind 2 runs the task only while the guard's suppressed flag is clear; a click that
             * arrives while it is set is dropped, not deferred.
             */
            case 2: {
                ClickGuard guard = (ClickGuard) targetSnapshot;
                Task2 task2 = (Task2) argumentSnapshot;
                if (!guard.suppressed) {
                    task2.run();
                }
                return;
            }
            /**
             * Kind 4 opens the item's URL with a VIEW intent. If no installed activity handles it,
             * the ActivityNotFoundException is logged and a short toast is shown instead of the
             * error propagating.
             */
            case 4: {
                Context context = (ConnectActivity) targetSnapshot;
                LinkItem item = (LinkItem) argumentSnapshot;
                String href = item.url;
                try {
                    Uri uri = Uri.parse(href);
                    context.startActivity(new Intent("android.intent.action.VIEW", uri));
                } catch (ActivityNotFoundException error) {
                    Log.w("ExternalUrlLauncher", "No activity can open external URL", error);
                    Toast.makeText(context, R.string.no_app_for_link, 0).show();
                }
                return;
            }
            /**
             * Kind 7 passes the clicked route to the screen state's device-click callback.
             */
            case 7: {
                ConnectScreenState connectScreenState = (ConnectScreenState) targetSnapshot;
                LocalRoute connectDevice = (LocalRoute) argumentSnapshot;
                connectScreenState.onDeviceClick.invoke(connectDevice);
                return;
            }
            /**
             * Kind 10 builds a popup menu of the remote displays, anchored to the tapped text
             * view; when the list is empty no menu is shown.
             */
            case 10: {
                DisplayActivity displayActivity = (DisplayActivity) targetSnapshot;
                TextView anchor = (TextView) argumentSnapshot;
                List<RemoteDisplayInfo> displays = displayActivity.remoteDisplays;
                if (!displays.isEmpty()) {
                    PopupMenu popupMenu = new PopupMenu(displayActivity, anchor);
                    int index = 0;
                    for (Object item : displays) {
                        int position = index;
                        index++;
                        // position turns negative only if the counter overflows int, and that
                        // branch ends in a throw.
                        if (position < 0) {
                            CollectionUtilsKt.throwIndexOverflow();
                            throw null;
                        }
                        RemoteDisplayInfo display = (RemoteDisplayInfo)item;
                        Menu menu = popupMenu.getMenu();
                        String title = display.getName();
                        // A blank name is replaced with the remote_display_tab string and the
                        // 1-based number, because index was already incremented; the first display
                        // gets 1.
                        if (StringUtils.isBlank(title)) {
                            title = displayActivity.getString(R.string.remote_display_tab, index);
                            title.getClass();
                        }
                        // Each item's id and order are its 0-based position, which the menu click
                        // listener can use to find the display. Only the display whose id equals
                        // selectedDisplayId is checked, and the group is made exclusive just
                        // after, so a single check shows.
                        menu.add(0, position, position, title).setChecked(Intrinsics.areEqual(display.getId(), displayActivity.selectedDisplayId));
                    }
                    popupMenu.getMenu().setGroupCheckable(0, true, true);
                    popupMenu.setOnMenuItemClickListener(new DisplayMenuClickListener(displays, displayActivity));
                    popupMenu.show();
                }
                return;
            }
            /**
             * Kind 11 adds a new key profile named with the default name plus the first number not
             * yet in use, and then selects it.
             */
            case 11: {
                KeyProfileStore keyProfileStore = (KeyProfileStore) targetSnapshot;
                PendingSubmit pendingSubmit = (PendingSubmit) argumentSnapshot;
                KeyProfileState profiles = keyProfileStore.getState();
                List metadata = KeyProfileState.DEFAULTS;
                List<KeyProfile> list = profiles.profiles;
                Context context = keyProfileStore.context;
                String defaultName = context.getString(R.string.key_profile_default_name);
                defaultName.getClass();
                list.getClass();
                //String list -> int list
                ArrayList target = new ArrayList<>();
                // Only names made of the default name, a space and an integer count as used. For
                // example, with N as the default name, profiles "N 1", "N 3" and "Work" give
                // usedNumbers {1, 3}.
                for (KeyProfile item : list) {
                    Integer match = null;
                    if (StringsExt.startsWith(item.name, defaultName.concat(" "), false)) {
                        match =StringConversions.toIntOrNull(StringUtils.removePrefix(item.name, defaultName.concat(" ")));
                    }
                    if (match != null) {
                        target.add(match);
                    }
                }
                Set usedNumbers = CollectionsUtils.toSet(target);
                FunctionDispatcher step = new FunctionDispatcher((byte)13);
                SupplierDispatcher source = new SupplierDispatcher((byte)10);
                SequenceDispatcher numbers = new SequenceDispatcher(source, step, (byte) 1);
                //iterator
                SequenceIterator iterator = new SequenceIterator(numbers);
                // Candidates are taken in the sequence's order, and the first one absent from
                // usedNumbers becomes the new profile's number. If the sequence runs out without
                // one, NoSuchElementException is thrown.
                while (iterator.hasNext()) {
                    Number candidate = (Number) iterator.next();
                    if (!usedNumbers.contains(candidate.intValue())) {
                        int index = candidate.intValue();
                        List defaults = KeyProfileState.DEFAULTS;
                        String uuid = UUID.randomUUID().toString();
                        uuid.getClass();
                        String newProfileName = context.getString(R.string.key_profile_default_name) + " " + index;
                        EmptyActionList actions2 = EmptyActionList.INSTANCE;
                        // The new profile has a random UUID id and no actions. It is appended
                        // after the existing profiles, and the result is stored with setState
                        // before anything else runs.
                        KeyProfileState updated = KeyProfileState.copy(profiles, CollectionsUtils.plus(list, new KeyProfile(uuid, newProfileName, actions2)), null, 2);
                        keyProfileStore.setState(updated);
                        // render must have been assigned before this click. If it was not, the
                        // uninitialized-property exception is thrown after the new profile has
                        // already been stored.
                        Object render = pendingSubmit.render;
                        if (render == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("render");
                            throw null;
                        }
                        ((Task2) render).run();
                        // Selection uses the fresh UUID, which only resolves because setState
                        // already holds the profile.
                        keyProfileStore.selectProfile(uuid, new ProfileSelectionCallback(pendingSubmit, (byte) 1));
                        return;
                    }
                }
                throw new NoSuchElementException("Sequence contains no element matching the predicate.");
            }
            /**
             * The default kind handles a key-bar button. It gives virtual-key haptic feedback,
             * sends the message built from the current pressed-keys value and the key's code, and
             * then refreshes the extra key bar from the same key state.
             */
            default: {
                KeyButtonBinding binding = (KeyButtonBinding) targetSnapshot;
                KeyItem key = (KeyItem) argumentSnapshot;
                view.performHapticFeedback(3);
                ActionDispatcher listener = (ActionDispatcher) binding.listener;
                String ctrl = key.code;
                ctrl.getClass();
                RemoteControlOverlay cc = listener.overlay;
                KeyState currentKeyState = cc.pressedKeys;
                cc.sendMessages(Coroutines.replace(currentKeyState.getValue(), ctrl, ""));
                cc.extraKeyBar.update(currentKeyState);
                return;
            }
