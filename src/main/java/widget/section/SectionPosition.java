/*
 * Value pair of a section number and an index within that section, both -1 until set.
 * SectionAdapter uses index -2 for header rows and -3 for footer rows.
 */
package widget.section;

public class SectionPosition {


    public int section = -1; //组id

    public int index = -1; //组内索引

    public int getIndex() {
        return index;
    }

    public int getSection() {
        return section;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setSection(int section) {
        this.section = section;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof SectionPosition)) {
            return false;
        }
        SectionPosition other = (SectionPosition) obj;
        return other.getSection() == this.section && other.getIndex() == this.index;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal positions hash alike; (1, 0) gives 31.
        return 31 * section + index;
    }
}
