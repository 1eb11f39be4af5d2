/*
 * Holds a named array of PathDataNode entries and lets it be copied or updated without sharing
 * nodes with the source. The copy constructor and the fallback in setPathData both build a new
 * array of per-node copies. setPathData instead reuses the existing nodes when their count, types
 * and parameter counts match.
 */
package unnamed;

public abstract class PathDataState extends VectorNode {
    public String pathName;
    public PathDataNode[] pathData = null;
    public int changingConfigurations = 0;

    /**
     * other must have non-null pathData; changingConfigurations is not taken over and stays 0.
     */
    public PathDataState(PathDataState other) {
        this.pathName = other.pathName;
        PathDataNode[] nodeArr = other.pathData;
        PathDataNode[] copy = new PathDataNode[nodeArr.length];
        for (int i = 0; i < nodeArr.length; i++) {
            copy[i] = new PathDataNode(nodeArr[i]);
        }
        this.pathData = copy;
    }

    public String getPathName() {
        return this.pathName;
    }

    public PathDataNode[] getPathData() {
        return this.pathData;
    }

    public void setPathData(PathDataNode[] newData) {
        // Copy values in place when the node types and sizes match; otherwise replace with copies.
        replace: {
            if (this.pathData != null && newData != null && this.pathData.length == newData.length) {
                for (int i = 0; i < this.pathData.length; i++) {
                    if (this.pathData[i].type != newData[i].type || this.pathData[i].params.length != newData[i].params.length) {
                        break replace;
                    }
                }
                // Reached only when every node pair matched, so each params array can take the new
                // values index by index without resizing.
                PathDataNode[] current = this.pathData;
                for (int i2 = 0; i2 < newData.length; i2++) {
                    current[i2].type = newData[i2].type;
                    int i3 = 0;
                    while (true) {
                        float[] params = newData[i2].params;
                        if (i3 >= params.length) {
                            break;
                        }
                        current[i2].params[i3] = params[i3];
                        i3++;
                    }
                }
                return;
            }
        }
        PathDataNode[] copy = new PathDataNode[newData.length];
        for (int i = 0; i < newData.length; i++) {
            copy[i] = new PathDataNode(newData[i]);
        }
        this.pathData = copy;
    }

    /**
     * Leaves pathData null, so the first setPathData call takes the copy branch.
     */
    public PathDataState() {
    }
}
