package cn.mivorio.house.service.views;

import android.content.Context;

import cn.mivorio.house.service.bean.TextInfo;

import java.util.List;

/**
 * The list dialog that the screens name; MyListDialog does the work.
 */
public abstract class ListDialog extends MyListDialog {

    public interface ListDialogDismiss {
        void onDismiss();
    }

    public ListDialog(Context context) {
        super(context);
    }

    public ListDialog(Context context, List<TextInfo> list) {
        super(context, list);
    }
}
