// A kind of another version of the app that R8 had merged into ConnectDialogClickListener (a
// pending submit's list shown from a view): nothing in this tree constructs it and its type
// (PendingSubmit with a list) exists nowhere. Moved here unchanged from
// ConnectDialogClickListener.java; kept out of the build (not-built.txt).
package unnamed;

            case 2: {
                PendingSubmit target = (PendingSubmit) this.data;
                View clickedView = (View) this.target;
                Object list = target.list;
                if (list == null) {
                    // If that call returns, throw null raises a NullPointerException, so execution
                    // never continues with a null list.
                    Intrinsics.throwUninitializedPropertyAccessException("showList");
                    throw null;
                }
                ((EventSink) list).accept(clickedView);
                break;
            }
