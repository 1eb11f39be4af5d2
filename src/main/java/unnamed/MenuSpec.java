/*
 * Immutable menu entry made of a ConnectMode plus six integers for color, icon, title, subtitle,
 * description and navigation item id. Equality, hashing and text cover all seven fields.
 */
package unnamed;

public final class MenuSpec {
    public final ConnectMode menu;
    public final int color;
    public final int icon;
    public final int title;
    public final int subtitle;
    public final int description;
    public final int navItemId;

    public MenuSpec(ConnectMode mode, int colorRes, int icon, int title, int subtitle, int description, int navItemId) {
        this.menu = mode;
        this.color = colorRes;
        this.icon = icon;
        this.title = title;
        this.subtitle = subtitle;
        this.description = description;
        this.navItemId = navItemId;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MenuSpec)) return false;
        MenuSpec other = (MenuSpec) o;
        // The mode is compared by reference and the six ints by value. All seven must match.
        return this.menu == other.menu
                && this.color == other.color
                && this.icon == other.icon
                && this.title == other.title
                && this.subtitle == other.subtitle
                && this.description == other.description
                && this.navItemId == other.navItemId;
    }

    @Override
    public final int hashCode() {
        // The hash starts from the mode's hash and folds in the six ints in field order through
        // DataClassSupport.hashStep. Specs that are equal therefore hash alike.
        int h = this.menu.hashCode() * 31;
        h = DataClassSupport.hashStep(this.color, h, 31);
        h = DataClassSupport.hashStep(this.icon, h, 31);
        h = DataClassSupport.hashStep(this.title, h, 31);
        h = DataClassSupport.hashStep(this.subtitle, h, 31);
        h = DataClassSupport.hashStep(this.description, h, 31);
        return Integer.hashCode(this.navItemId) + h;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("MenuSpec(menu=");
        sb.append(this.menu);
        sb.append(", color=");
        sb.append(this.color);
        sb.append(", icon=");
        // The icon, title, subtitle and description values go through DataClassSupport.appendPair,
        // each with the label that follows it. The builder is then closed with navItemId and a
        // parenthesis.
        DataClassSupport.appendPair(sb, this.icon, ", title=", this.title, ", subtitle=");
        DataClassSupport.appendPair(sb, this.subtitle, ", description=", this.description, ", navItemId=");
        return sb.append(this.navItemId).append(")").toString();
    }
}
