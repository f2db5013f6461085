// Stand-in for the dialog library's BaseDialog, which is not served: a Dialog that builds its
// content from onCreateView() and setUiBeforShow() when it is created, and can be shown with a
// window animation style.
package com.flyco.dialog.widget.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    /** Without a title bar when true. */
    private final boolean noTitle;

    public BaseDialog(Context context, boolean noTitle) {
        super(context);
        this.noTitle = noTitle;
    }

    public abstract View onCreateView();

    public abstract void setUiBeforShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (noTitle) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        setContentView(onCreateView());
        setUiBeforShow();
    }

    public void show(int animStyle) {
        getWindow().setWindowAnimations(animStyle);
        show();
    }
}
