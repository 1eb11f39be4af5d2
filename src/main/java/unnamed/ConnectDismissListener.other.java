// A kind of another version of the app that R8 had merged into ConnectDismissListener (an
// activity callback told of the dismiss): nothing in this tree constructs it and its type
// (ActivityCallback) exists nowhere. Moved here unchanged from ConnectDismissListener.java; kept
// out of the build (not-built.txt).
package unnamed;

            default:
                ((ActivityCallback) target).onDismissed();
                return;
