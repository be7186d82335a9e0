package Adapters;

import android.content.Context;

import DataObjects.MagazineObj;

/**
 * One row per gist: title, then type and division. Each row's tag is the resource id, which the list passes to the PDF screen.
 */
public class GistAdapter extends MagazineAdapter {

    public GistAdapter(Context context, MagazineObj[] magazines) {
        super(context, magazines);
    }

    @Override
    protected String detail(MagazineObj magazine) {
        return magazine.getCtype() + " | " + magazine.getDiv();
    }
}
