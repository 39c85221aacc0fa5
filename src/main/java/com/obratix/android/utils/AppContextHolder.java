/*
 * Gives SDK code resource ids without a generated R class by filling public static int fields of
 * the nested tables at run time. set() picks a context and hands each table with its resource type
 * to resolve(). resolve() reflects over the table's fields and asks Resources for an id by each
 * field's name. set() must run before any field is read, because until then every field is 0.
 * set() is synchronized, so concurrent calls don't interleave their writes.
 */
package com.obratix.android.utils;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The SDK's resource ids, looked up by name in the host app's resources.
 * Each nested class is named after a resource type; its fields are filled by set().
 */
public final class AppContextHolder {

    private AppContextHolder() {
    }

    /** Resolves every resource id below against the app's resources. */
    public static synchronized void set(Context ctx) {
        // Prefers the application context, so the resources and package name are the app's own and
        // no activity is held. It falls back to ctx when there is no application context.
        Context context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        resolve(layout.class, "layout", res, pkg);
        resolve(id.class, "id", res, pkg);
        resolve(drawable.class, "drawable", res, pkg);
        resolve(string.class, "string", res, pkg);
    }

    private static void resolve(Class<?> table, String type, Resources res, String pkg) {
        for (Field field : table.getFields()) {
            int mod = field.getModifiers();
            // Skips fields that are not id slots: instance fields, final fields (setInt cannot
            // write them) and fields that are not int.
            if (!Modifier.isStatic(mod) || Modifier.isFinal(mod) || field.getType() != int.class) {
                continue;
            }
            try {
                // getIdentifier returns 0 when no resource of that name and type exists, so a
                // missing resource leaves its field 0 instead of failing. For example, with no
                // layout named obratix_exit in the app, layout.obratix_exit stays 0.
                field.setInt(null, res.getIdentifier(field.getName(), type, pkg));
            } catch (IllegalAccessException e) {
                LogUtils.printExceptionStackTrace(e);
            }
        }
    }

    /**
     * Each lowercase table name matches the resource type passed to resolve. Each field name must
     * equal the resource name exactly, because the name is the lookup key.
     */
    public static final class layout {
        public static int activity_payment;
        public static int obratix_notice;
        public static int obratix_welcome;
        public static int obratix_login;
        public static int obratix_tourist;
        public static int obratix_exit;
    }

    public static final class id {
        public static int progress_layout;
        public static int webview;
        public static int back_button;
        public static int title_text;
        public static int loading_layout;
        public static int secondary_layout;
        public static int network_error_layout;
        public static int retry_button;
        public static int obratix_title;
        public static int obratix_content;
        public static int obratix_ok;
        public static int obratix_cancel;
        public static int obratix_username;
        public static int obratix_password;
        public static int obratix_submit;
        public static int obratix_switch_mode;
        public static int obratix_tourist;
        public static int obratix_switch_account;
        public static int obratix_bind;
    }

    public static final class drawable {
        public static int dialog_icon;
        public static int error_icon_landscape;
        public static int error_icon_portrait;
        public static int cio_card_io_logo;
        public static int cio_paypal_logo;
        public static int cio_ic_mastercard;
        public static int cio_ic_visa;
        public static int cio_ic_amex;
        public static int cio_ic_discover;
        public static int cio_ic_jcb;
        public static int cio_ic_paypal_monogram;
    }

    public static final class string {
        public static int network_error_title;
        public static int network_error_message;
        public static int retry;
        public static int cancel;
        public static int obratix_welcome_back;
        public static int obratix_login_title;
        public static int obratix_register_title;
        public static int obratix_bind_title;
        public static int obratix_login;
        public static int obratix_register;
        public static int obratix_bind;
        public static int obratix_to_register;
        public static int obratix_to_login;
        public static int obratix_input_empty;
        public static int obratix_cancelled;
    }
}
