/*
 * A GridView under its own name: both constructors pass straight to the superclass, and nothing is
 * overridden.
 */
package net.brironix.app.mediaviwer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView subclass with the two constructors needed to create it from code and from layout XML.
 */
public class GVGridView extends GridView {

    public GVGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GVGridView(Context context){
        super(context);
    }

}
