package io.card.payment;

import com.obratix.android.utils.AppContextHolder;

public final class R
{

    public static final class drawable
    {

        public static final int cio_card_io_logo;
        public static final int cio_ic_amex;
        public static final int cio_ic_discover;
        public static final int cio_ic_jcb;
        public static final int cio_ic_mastercard;
        public static final int cio_ic_paypal_monogram;
        public static final int cio_ic_visa;
        public static final int cio_paypal_logo;

        // Resource ids are taken from the host SDK's drawable table
        static 
        {
            cio_card_io_logo = AppContextHolder.drawable.cio_card_io_logo;
            cio_paypal_logo = AppContextHolder.drawable.cio_paypal_logo;
            cio_ic_mastercard = AppContextHolder.drawable.cio_ic_mastercard;
            cio_ic_visa = AppContextHolder.drawable.cio_ic_visa;
            cio_ic_amex = AppContextHolder.drawable.cio_ic_amex;
            cio_ic_discover = AppContextHolder.drawable.cio_ic_discover;
            cio_ic_jcb = AppContextHolder.drawable.cio_ic_jcb;
            cio_ic_paypal_monogram = AppContextHolder.drawable.cio_ic_paypal_monogram;
        }
    }

}
