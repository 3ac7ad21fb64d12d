package com.itboye.pondteam.base;

import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import com.android.volley.VolleyError;
import com.itboye.pondteam.volley.ResultEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the app's screens.
 * <p>
 * setContentView(int) binds the screen's view fields: every non-static field whose type is a View
 * and whose name is an id of the layout gets the view with that id, and the screen becomes the
 * click listener of that view (AdapterViews excepted), so clicks arrive in onClick(View).
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    private ProgressDialog progressDialog;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        bindViewFields();
    }

    /**
     * Walks the declared fields of the runtime class and of its superclasses down to this class.
     */
    private void bindViewFields() {
        for (Class<?> cls = getClass(); cls != null && cls != BaseActivity.class; cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.isSynthetic()
                        || !View.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                int id = getResources().getIdentifier(field.getName(), "id", getPackageName());
                if (id == 0) {
                    continue;
                }
                View view = findViewById(id);
                if (view == null || !field.getType().isInstance(view)) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(this, view);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("cannot bind view field " + field.getName(), e);
                }
                // AdapterView.setOnClickListener throws; lists take item listeners instead.
                if (!(view instanceof AdapterView)) {
                    view.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * Turns what an Observer receives into a ResultEntity: a ResultEntity is returned as it is,
     * anything else (a VolleyError, an exception, an unexpected object) becomes a failure with
     * code -1 and a message. Null stays null: there is nothing to act on.
     */
    public ResultEntity handlerError(Object data) {
        if (data == null) {
            return null;
        }
        if (data instanceof ResultEntity) {
            return (ResultEntity) data;
        }
        String msg;
        if (data instanceof VolleyError) {
            msg = "网络连接失败，请稍后重试";
        } else if (data instanceof Throwable && ((Throwable) data).getMessage() != null) {
            msg = ((Throwable) data).getMessage();
        } else {
            msg = "数据错误";
        }
        return new ResultEntity(-1, msg, data, "");
    }

    public String getStringValue(int resId) {
        return getString(resId);
    }

    /**
     * True for null and for text that is blank.
     */
    public boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return value.toString().trim().length() == 0;
        }
        return false;
    }

    public void showProgressDialog(String message, boolean cancelable) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setMessage(message);
        progressDialog.setCancelable(cancelable);
        progressDialog.setCanceledOnTouchOutside(false);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Closes the progress dialog; does nothing when none is open.
     */
    public void closeProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }
}
