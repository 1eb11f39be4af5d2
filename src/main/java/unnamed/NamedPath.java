/*
 * Holds a named path as an array of segments, each with a type char and a points array, plus a
 * version number. The copy constructor deep-copies every segment of the source. setPathData reuses
 * the existing segment objects when the new data has the same shape, so anyone holding those
 * arrays sees the new values. Otherwise it installs new copies.
 */
package unnamed;

public abstract class NamedPath extends PathBase {
    public String pathName;
    public PathSegment[] pathData = null;
    public int version = 0;

    /**
     * other.pathData must be non-null; version is not copied and stays 0.
     */
    public NamedPath(NamedPath other) {
        this.pathName = other.pathName;
        PathSegment[] source = other.pathData;
        PathSegment[] copy = new PathSegment[source.length];
        for (int i = 0; i < source.length; i++) {
            copy[i] = new PathSegment(source[i]);
        }
        this.pathData = copy;
    }

    public NamedPath() {
    }

    public PathSegment[] getPathData() {
        return this.pathData;
    }

    public String getPathName() {
        return this.pathName;
    }

    // Updates the segments in place when the shapes match, otherwise replaces them with copies.
    public void setPathData(PathSegment[] nodes) {
        boolean sameShape = false;
        PathSegment[] current = this.pathData;
        // The shapes match only when both arrays are non-null, equal in length, and every pair of
        // segments agrees in type and point count. A null current array always takes the copy
        // path.
        if (current != null && nodes != null && current.length == nodes.length) {
            int index = 0;
            while (true) {
                if (index >= current.length) {
                    sameShape = true;
                    break;
                }
                PathSegment segment = current[index];
                char type = segment.type;
                PathSegment otherSegment = nodes[index];
                if (type != otherSegment.type || segment.points.length != otherSegment.points.length) {
                    break;
                } else {
                    index++;
                }
            }
        }
        if (sameShape) {
            PathSegment[] target = this.pathData;
            for (int i = 0; i < nodes.length; i++) {
                target[i].type = nodes[i].type;
                int j = 0;
                while (true) {
                    float[] points = nodes[i].points;
                    if (j >= points.length) {
                        break;
                    }
                    // Only nodes[i].points.length values are written, which equals the target's
                    // length because the shapes were checked.
                    target[i].points[j] = points[j];
                    j++;
                }
            }
            return;
        }
        // nodes must be non-null here, since its length is read.
        PathSegment[] copy = new PathSegment[nodes.length];
        for (int i = 0; i < nodes.length; i++) {
            copy[i] = new PathSegment(nodes[i]);
        }
        this.pathData = copy;
    }
}
