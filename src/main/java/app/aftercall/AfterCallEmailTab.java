/*
 * An action tab with no page of its own: it supplies an icon and, when selected, opens an email
 * chooser with a fixed address, subject and body.
 */
package app.aftercall;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.calldorado.android.R;
import com.calldorado.ui.shared_wic_aftercall.viewpager.CalldoradoFeatureView;

import e.a.k.a.a;

public final class AfterCallEmailTab extends CalldoradoFeatureView {
	/**
	 * Shadows the inherited context field; getIcon reads this copy.
	 */
	Context context;
	public AfterCallEmailTab(Context context) 
	{
		super(context);
		this.context = context;
	}
	
	@Override
	public boolean isActionTab()
	{
		return true;
	}
	
	@Override
	public Drawable getIcon()
	{
		return a.b(context, R.drawable.S);
	}
	
	@Override
	public View getRootView()
	{
		// No content view; the tab acts only through onSelected.
		return null;
	}
	
	@Override
	public void onSelected()
	{
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
        	"mailto","someone@mail.example", null));
        	emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
        	emailIntent.putExtra(Intent.EXTRA_TEXT, "Body");
        	Intent intent = Intent.createChooser(emailIntent, "Send email...");
       	 			startActivity(intent);
	}
}
