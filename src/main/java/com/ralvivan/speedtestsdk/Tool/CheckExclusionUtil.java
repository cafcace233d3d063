/*
 * Turns the set of functions that collide with a planned function into a short label: "ONU" when
 * the ONU function is in the set, and an empty string otherwise. The collision set comes from a
 * pluggable ICheckExclusion, and CheckExclusionNoraml asks the SystemOper singleton for it. The
 * Context and Handler given to the two-argument constructor are only stored.
 */
package com.ralvivan.speedtestsdk.Tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.ralvivan.support.porting.SystemOper;

import java.util.Set;

public class CheckExclusionUtil {
    String TAG = "CheckExclusionUtil";
    Context ct;
    ProgressDialog WaitDlg;
    Handler hd;

    public static final int Message_Can_SpeedTestOn = 0x11500;

    public static final int Message_Close_Myself = 0x11501;


    public interface ICheckExclusion {
        public final class CheckExclusionNoraml implements ICheckExclusion {
            private final SystemOper.Function WillUseFunction;

            public CheckExclusionNoraml(SystemOper.Function willUseFunction) {
                WillUseFunction = willUseFunction;
            }

            @Override
            public Set<SystemOper.Function> checkExclusion() {
                // Asks SystemOper for the running functions that collide with the function
                // captured when this checker was built.
                return (SystemOper.getInstance().checkCurrentFunctionsCollisionWith(WillUseFunction));

            }
        }

        Set<SystemOper.Function> checkExclusion();
    }

    public CheckExclusionUtil(Context content, Handler MeHandler) {
        this.ct = content;
        hd = MeHandler;
    }

    public CheckExclusionUtil() {
    }

    public String CheckExclusion(SystemOper.Function willUseFunction, ICheckExclusion checkExclusion) {

        Set<SystemOper.Function> MySet = checkExclusion.checkExclusion();

        if (MySet.isEmpty()) {
            return "";
        }

        // Only Onu is mapped: {Onu, anything} gives "ONU", while a set holding only other
        // functions gives "", the same as no collision at all.
        if (MySet.contains(SystemOper.Function.Onu)) { //checkCurrentFunctionsCollisionWithOnu
            return "ONU";
        } else {
            return "";
        }
    }

}
