/*
 * Builds an error panel from a layout, lets callers attach it to and detach it from a container,
 * and forwards retry and close clicks to one listener. showError records the message and code that
 * both click handlers later pass to the listener, so the listener always sees whatever the latest
 * showError set.
 */
package app.support;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdenix.android.R;
import com.galdenix.android.TDLog;

public class ErrorViewHolder {

    public View errorView;
    public View retryButton;
    public View closeButton;

    public TextView errorText;

    public int errorCode = 0;
    public String errorMessage = "";
    public ErrorListener listener;


    public ErrorViewHolder(Context context) {
        // Inflated with no parent so that showError can add it to any container later.
        errorView = LayoutInflater.from(context).inflate(R.layout.td_layout_failed, null, false);

        this.retryButton = errorView.findViewById(R.id.bt_retry);
        this.closeButton = errorView.findViewById(R.id.td_iv_close);
        this.errorText = errorView.findViewById(R.id.td_tv_error);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before setListener are ignored.
                if (listener != null) {
                    listener.onClose(getErrorView(), errorMessage, errorCode);
                }
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onRetry(getErrorView(), errorMessage, errorCode);
                }
            }
        });
    }


    public View getErrorView() {
        return this.errorView;
    }

    public void showError(@NonNull ViewGroup container, String errMessage, int errCode) {
        // A view that already has a parent is left where it is and only logged, but the text and
        // code below are still updated.
        if (this.errorView.getParent() == null) {
            container.addView(this.errorView);
        } else {
            TDLog.e("remove error view first!");
        }

        // A null or empty message keeps the previous text and errorMessage, so only the code
        // changes.
        if (!TextUtils.isEmpty(errMessage)) {
            this.errorText.setText(errMessage);
            this.errorMessage = errMessage;
        }

        this.errorCode = errCode;
    }

    public void removeError(@NonNull ViewGroup container) {
        container.removeView(this.errorView);
    }

    public void setListener(ErrorListener listener) {
        this.listener = listener;
    }

    public interface ErrorListener {
        void onRetry(View v, String message, int code);

        void onClose(View v, String message, int code);
    }
}
