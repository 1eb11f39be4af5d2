// Kinds of another version of the app that R8 had merged into FunctionDispatcher (a file-store
// constructor, list entries, descriptors, weighted profile entries, option items, peer keys):
// nothing in this tree constructs them and their types (FileStore, BaseEntry, SpecialEntry,
// Descriptor, WeightedValue, ProfileEntry, OptionItem, PeerKey) exist nowhere. Moved here
// unchanged from FunctionDispatcher.java; kept out of the build (not-built.txt).
package unnamed;

    /**
     * The file store is ignored, and this constructor always builds kind 2.
     */
    public FunctionDispatcher(FileStore fileStore) {
        this.kind = 2;
    }
            if (b == 10) {
                BaseEntry baseEntry = (BaseEntry) obj;
                // Returns the entry itself when it is a SpecialEntry, otherwise null.
                return baseEntry instanceof SpecialEntry ? (SpecialEntry) baseEntry : null;
            }
            if (b == 12) {
                Descriptor descriptor = (Descriptor) obj;
                descriptor.getClass();
                return descriptor.value;
            }
            if (b == 15) {
                WeightedValue weightedValue = (WeightedValue) obj;
                weightedValue.getClass();
                return ((ProfileEntry) weightedValue.value).label;
            }
            if (b == 16) {
                WeightedValue weightedValue2 = (WeightedValue) obj;
                weightedValue2.getClass();
                // The weight is negated, so an ascending sort on this key orders by descending
                // weight.
                return -weightedValue2.weight;
            }
            if (b == 17) {
                OptionItem optionItem = (OptionItem) obj;
                optionItem.getClass();
                // The id must be non-null. Only an id of exactly "default" matches.
                return optionItem.id.equals("default");
            }
            if (b == 18) {
                OptionItem optionItem2 = (OptionItem) obj;
                optionItem2.getClass();
                return optionItem2.label;
            }
            if (b == 19) {
                OptionItem optionItem3 = (OptionItem) obj;
                optionItem3.getClass();
                return optionItem3.id;
            }
            // These four kinds share the protocol:host:port key format.
            if (b == 21 || b == 22 || b == 25 || b == 27) {
                PeerKey peerKey = (PeerKey) obj;
                peerKey.getClass();
                return peerKey.protocol + ":" + peerKey.host + ":" + peerKey.port;
            }
