package unnamed;

/**
 * A component owner that also exposes a connection spec builder as its source.
 */
public interface DeckProfileProvider extends ComponentOwner {
    ConnectionSpecBuilder getSource();
}
