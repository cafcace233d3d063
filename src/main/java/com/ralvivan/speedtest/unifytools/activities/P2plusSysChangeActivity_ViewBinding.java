/*
 * Wires P2plusSysChangeActivity's views into its fields and click methods, and undoes the wiring.
 * The constructor looks up two buttons and three text views under a root view, stores them on the
 * target, and gives each button a debounced listener that calls the matching target method. The
 * buttons are also kept here so unbind can clear their listeners after nulling the target's
 * fields.
 */
package com.ralvivan.speedtest.unifytools.activities;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralvivan.speedtest.unifytools.R;

public class P2plusSysChangeActivity_ViewBinding implements Unbinder
{
  /**
   * Set to null by unbind; a null value marks the bindings as cleared.
   */
  private P2plusSysChangeActivity target;
  /**
   * Hold the two button views only so unbind can remove their click listeners.
   */
  private View view2131165223;
  private View view2131165224;

  public P2plusSysChangeActivity_ViewBinding( P2plusSysChangeActivity activity )
  {
    // Uses the window's decor view as the root, so every id must exist somewhere in the activity's
    // layout.
    this( activity , activity.getWindow().getDecorView() );
  }

  public P2plusSysChangeActivity_ViewBinding( final P2plusSysChangeActivity target , View source )
  {
    this.target = target;
    // findRequiredView fails with an exception if the id is absent, so a layout without this
    // button fails at bind time rather than later.
    View view2 = Utils.findRequiredView( source , R.id.btn_update26 , "field 'btn_update26' and method 'click_btn_update26'" );
    target.btn_update26 = ( ( Button )Utils.castView( view2 , R.id.btn_update26 , "field 'btn_update26'" , Button.class) );
    this.view2131165223 = view2;
    // DebouncingOnClickListener drops rapid repeat clicks before doClick, so click_btn_update26 is
    // not run twice for one double tap.
    view2.setOnClickListener( new DebouncingOnClickListener()
    {
      public void doClick( View v )
      {
        target.click_btn_update26();
      }
    });

    View view3 = Utils.findRequiredView( source , R.id.btn_update26c , "field 'btn_update26c' and method 'click_btn_update26c'" );
    target.btn_update26c = ( ( Button )Utils.castView( view3 , R.id.btn_update26c , "field 'btn_update26c'" , Button.class) );
    this.view2131165224 = view3;
    view3.setOnClickListener( new DebouncingOnClickListener()
    {
      public void doClick( View v )
      {
        target.click_btn_update26c();
      }
    });
    // The text views need no listeners, so they are only typed and assigned, not kept here.
    target.tv_prompt = ( ( TextView )Utils.findRequiredViewAsType( source , R.id.tv_prompt , "field 'tv_prompt'" , TextView.class ) );
    target.tv_msg = ( ( TextView )Utils.findRequiredViewAsType( source , R.id.tv_msg , "field 'tv_msg'" , TextView.class ) );
    target.tv_sys_version = ( ( TextView )Utils.findRequiredViewAsType( source , R.id.tv_main_sys_version , "field 'tv_sys_version'" , TextView.class ) );
  }

  public void unbind()
  {
    P2plusSysChangeActivity target = this.target;
    if(target == null) {
      // A second unbind call fails here, because target was cleared on the first call.
      throw new IllegalStateException( "Bindings already cleared." );
    } else {
      // target is cleared first, so an unbind call after this point fails the check above.
      this.target = null;
      target.btn_update26 = null;
      target.btn_update26c = null;
      target.tv_prompt = null;
      target.tv_msg = null;
      target.tv_sys_version = null;
      this.view2131165223.setOnClickListener( null );
      this.view2131165223 = null;
      this.view2131165224.setOnClickListener( null );
      this.view2131165224 = null;
    }
  }
}
