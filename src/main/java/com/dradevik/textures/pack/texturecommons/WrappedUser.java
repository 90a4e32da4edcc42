/*
 * Pairs a TypeModel with mutable selection and filter-match flags. ListAdapter reads and sets the
 * selection flag, while the wrapped model supplies the name and id.
 */
package com.dradevik.textures.pack.texturecommons;

public class WrappedUser {

    /**
     * A new wrapper starts out matching the filter and not selected.
     */
    private boolean matchesFilter = true;
    private boolean selected = false;

    private final TypeModel user;

    public WrappedUser(final TypeModel user) {
        this.user = user;
    }

    public boolean isMatchesFilter() {
        return matchesFilter;
    }

    public void setMatchesFilter(final boolean matchesFilter) {
        this.matchesFilter = matchesFilter;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(final boolean selected) {
        this.selected = selected;
    }

    public TypeModel getUser() {
        return user;
    }
}
