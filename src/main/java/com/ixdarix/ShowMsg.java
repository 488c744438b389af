/*
 * Non-cancelable message dialog whose OK button dismisses it. Dismissing reports EPSuccess only
 * when IRQ_CODE is IRQ_NONE, and EPFailed otherwise.
 */
package com.ixdarix;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.game.main.EPListener;
import com.belrotix.util.ContextMix;
import com.belrotix.util.Constants;

public class ShowMsg extends Dialog {

	Context dia_context;

	private EPListener ex_epl;
	public ShowMsg(final Context context, EPListener epl) {
		super(context, ContextMix.getStyle(context,"dialog"));
		setContentView(ContextMix.getLayout(context,"msg_tip"));
		dia_context = context; ex_epl = epl;

		ImageButton ib_ok = (ImageButton) findViewById(ContextMix.getId(context,"ib_ok"));
		ib_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dismiss();
			}
		});
		setCancelable(false);
	}

	/**
	 * The global IRQ_CODE is read at dismissal time, so the code left by the failing step decides
	 * which callback runs.
	 */
	public void dismiss() {
		super.dismiss();
		if (Constants.IRQ_CODE == Constants.IRQ_NONE) {
			ex_epl.EPSuccess();
		} else {
			ex_epl.EPFailed();
		}
	}

}
