// A library interface R8 had renamed (a component owner giving an okhttp ConnectionSpec builder as
// its source; ComponentOwner and ConnectionSpecBuilder are library internals). Nothing in the app
// uses it. Moved here unchanged from DeckProfileProvider.java; kept out of the build.
package unnamed;

/**
 * A component owner that also exposes a connection spec builder as its source.
 */
public interface DeckProfileProvider extends ComponentOwner {
    ConnectionSpecBuilder getSource();
}
