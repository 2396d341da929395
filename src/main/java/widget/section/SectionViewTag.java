package widget.section;

/**
 * SectionViewTag
 * 每个item的标记
 */
public class SectionViewTag {

    /**
     * view类型
     */
    public int viewType;

}
