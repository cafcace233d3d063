/*
 * Works out the device model from Android system properties and returns it as a Product, or null
 * after logging a warning when no rule matches. The label property is preferred: if it is
 * non-empty after trimming, it alone decides. Otherwise the product name property is tested, and
 * in one branch the brand property is also consulted. Rules are checked in a fixed order and the
 * first match wins, so earlier rules shadow later ones. Nothing is cached; each call rereads the
 * properties.
 */
package com.ralvivan.support.libplatformdiscern;

import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import java.util.Locale;

public class SystemOper {

    /**
     * Models that getProduct can return; several property values map to the same constant.
     */
    public enum Product {
        ST306B,
        ST307,
        ST317,
        ST327,
        ST327A,
        ST327V2,
        ST327V3,
        ST327V4,
        ST327V5,
        ST327V6,
    }


    /**
     * 获取正在运行的设备的产品型号，
     * 无法检测时或者没有SDK不支持的设备时，输出调试信息
     *
     * @return 当前设备产品型号，无法检测或者SDK不支持则返回null
     */
    public static synchronized Product getProduct() {
        String props = SystemProperties.get("pt.label");
        // Trimming and upper-casing with an English locale make matching case-insensitive and
        // independent of the default locale; an unset property becomes the empty string.
        props = TextUtils.isEmpty(props) ? "" : props.trim().toUpperCase(Locale.ENGLISH);

        Product product = null;
        // An empty label falls back to the product name, which is upper-cased but not trimmed. Its
        // first two rules need a prefix, while the rest match anywhere in the name.
        if (TextUtils.isEmpty(props)) {
            props = SystemProperties.get("ro.product.name");
            props = TextUtils.isEmpty(props) ? "" : props.toUpperCase(Locale.ENGLISH);
            if (props.startsWith("ST306B".toUpperCase(Locale.ENGLISH))) product = Product.ST306B;
            else if (props.startsWith("ST307".toUpperCase(Locale.ENGLISH)))
                product = Product.ST307;
            else if (props.contains("ST308".toUpperCase(Locale.ENGLISH)))
                product = Product.ST317;
            else if (props.contains("ST309".toUpperCase(Locale.ENGLISH)))
                product = Product.ST317;
            else if (props.contains("ST317".toUpperCase(Locale.ENGLISH)))
                product = Product.ST317;
            else if (props.contains("PDA_".toUpperCase(Locale.ENGLISH))) {
                // For a name containing PDA_, the brand decides. With another brand the result
                // stays null even if the name also contains ST327, because the later branch is
                // never reached.
                if (isBrandSenter())
                    product = Product.ST327;
            } else if (props.contains("ST327".toUpperCase(Locale.ENGLISH)))
                product = Product.ST327;
        } else {

            // For example, a label of "st-p008 " becomes "ST-P008" and yields ST327V4, while a
            // label containing ST-3 yields ST317 whatever else it contains.
            if (props.contains("ST-3".toUpperCase(Locale.ENGLISH))) product = Product.ST317;
            else if (props.contains("ST-4".toUpperCase(Locale.ENGLISH))) product = Product.ST327;
            else if (props.contains("ST-P005".toUpperCase(Locale.ENGLISH)))
                product = Product.ST327A;
            else if (props.contains("ST-P006".toUpperCase(Locale.ENGLISH)))
                product = Product.ST327V2;
            else if (props.contains("ST-P007".toUpperCase(Locale.ENGLISH)))
                product = Product.ST327V3;
            else if (props.contains("ST-P008".toUpperCase(Locale.ENGLISH)))
                product = Product.ST327V4;
            else if (props.contains("ST-P009".toUpperCase(Locale.ENGLISH)))
                product = Product.ST327V5;
            else if (props.contains("ST-P010".toUpperCase(Locale.ENGLISH)))
                product = Product.ST327V6;


        }
        if (product == null) {
            warnPlatformUnknown();
        }
        return product;
    }

    /**
     * True when the trimmed, upper-cased brand property contains the fixed brand text in upper
     * case.
     */
    private static boolean isBrandSenter() {
        return SystemProperties.get("ro.product.brand").trim().toUpperCase(Locale.ENGLISH).contains("Senter".toUpperCase(Locale.ENGLISH));
    }

    /**
     * Logs the same warning twice, in Chinese and in English.
     */
    private static void warnPlatformUnknown() {
        Log.e("SDK", "无法检测到当前运行的产品型号，请联系公司更新SDK");
        Log.e("SDK", "Unable to detect the current product model,please contact company for updating the SDK");

    }
}
