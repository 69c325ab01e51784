package jsn.ziplockthemewaterfall;

/**
 * First pager page: its button opens the lock preview.
 */
public class PageFragment1 extends PageFragment {

    public PageFragment1() {
        layout = R.layout.fragment_preview;
        opens = PreviewActivity.class;
    }
}
