/*
 * A settings row built from the component_item_settings layout. The constructor inflates the
 * layout and then reads styled attributes to fill either a two-line title and description or a
 * single-line text, to choose between a trailing arrow and a switch, and to show or hide a small
 * image. Clicks on the main container and switch toggles go to listeners that can be set at any
 * time, because each handler reads its listener field when it fires. inflateLayout must run before
 * loadAttributes, since the latter looks up the inflated child views.
 */
package com.valtevel.lupe.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.valtevel.lupe.AttributeArrays;
import com.valtevel.lupe.R;

public class SettingsItemView extends ConstraintLayout {

    private ClickListener clickListener;
    private CheckedListener checkedListener;
    /**
     * Kept so that setImageRes can replace the attribute image later. A null value hides the image
     * slot.
     */
    private Drawable imageDrawable;

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
        loadAttributes(context, attrs);
    }

    private void updateImage() {
        // Null leaves the image INVISIBLE rather than GONE, so the row keeps the space for it.
        if (imageDrawable != null) {
            findViewById(R.id.component_settings_item_image_small).setVisibility(VISIBLE);
            ((ImageView) findViewById(R.id.component_settings_item_image_small)).setImageDrawable(imageDrawable);
        } else {
            findViewById(R.id.component_settings_item_image_small).setVisibility(INVISIBLE);
        }
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        // Indices are positions in AttributeArrays.settingsItemViewAttrs: 0 description, 1 image,
        // 2 switch, 3 single line, 4 title. They must follow that array's order.
        TypedArray a = context.obtainStyledAttributes(attrs, AttributeArrays.settingsItemViewAttrs, 0, 0);
        String description = a.getString(0);
        String title = a.getString(4);
        imageDrawable = a.getDrawable(1);
        // Both flags default to false when the attribute is absent, which gives a two-line row
        // with an arrow.
        boolean isSingleLine = a.getBoolean(3, false);
        boolean isSwitch = a.getBoolean(2, false);
        a.recycle();


        // Single-line mode clears the two-line fields. The title wins over the description, so
        // with both set only the title shows, in the larger view. If both are empty, the
        // single-line views keep their layout text.
        if (isSingleLine) {
            ((CustomTextView) findViewById(R.id.component_settings_item_title)).setText("");
            ((CustomTextView) findViewById(R.id.component_settings_item_description)).setText("");
            if (title != null && !title.isEmpty()) {
                ((CustomTextView) findViewById(R.id.component_settings_item_singleline_big)).setText(title);
                ((CustomTextView) findViewById(R.id.component_settings_item_singleline)).setText("");

            } else if (description != null && !description.isEmpty()) {
                ((CustomTextView) findViewById(R.id.component_settings_item_singleline_big)).setText("");
                ((CustomTextView) findViewById(R.id.component_settings_item_singleline)).setText(description);
            }
        } else {
            ((CustomTextView) findViewById(R.id.component_settings_item_singleline_big)).setText("");
            ((CustomTextView) findViewById(R.id.component_settings_item_singleline)).setText("");

            // Two-line mode shows the title and description independently, and a null or empty
            // value clears its field.
            if (title != null && !title.isEmpty()) {
                ((CustomTextView) findViewById(R.id.component_settings_item_title)).setText(title);
            } else {
                ((CustomTextView) findViewById(R.id.component_settings_item_title)).setText("");
            }

            if (description != null && !description.isEmpty()) {
                ((CustomTextView) findViewById(R.id.component_settings_item_description)).setText(description);
            } else {
                ((CustomTextView) findViewById(R.id.component_settings_item_description)).setText("");
            }
        }

        // A switch row hides the arrow. Its listener passes on the new state together with
        // getRootView(), the top of the view hierarchy, not the switch itself.
        if (isSwitch) {
            findViewById(R.id.component_settings_item_arrow).setVisibility(GONE);
            findViewById(R.id.component_settings_switch).setVisibility(VISIBLE);
            ((SwitchMaterial) findViewById(R.id.component_settings_switch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                    if (checkedListener != null) {
                        checkedListener.onCheckedChange(getRootView(), isChecked);
                    }
                }
            });
        } else {
            findViewById(R.id.component_settings_item_arrow).setVisibility(VISIBLE);
            findViewById(R.id.component_settings_switch).setVisibility(GONE);
        }
        // Runs last so that the drawable read above decides whether the image slot is visible.
        updateImage();

    }

    public interface ClickListener {
        void onItemClick(View button);
    }

    public interface CheckedListener {
        void onCheckedChange(View button, boolean checked);
    }

    /**
     * When the state actually changes, the switch's change listener fires, so a programmatic
     * change also reaches checkedListener.
     */
    public void setCheckSwitch(boolean isChecked) {
        ((SwitchMaterial) findViewById(R.id.component_settings_switch)).setChecked(isChecked);
    }

    /**
     * Replaces the image and reapplies its visibility. Passing null hides it.
     */
    public void setImageRes(Drawable drawable) {
        this.imageDrawable = drawable;
        updateImage();
    }

    public void setSettingsItemViewListenerClickListener(ClickListener listener) {
        this.clickListener = listener;
    }

    public void setSettingsItemViewListenerSwitchCheckedListener(CheckedListener listener) {
        this.checkedListener = listener;
    }

    /**
     * Inflates with this view as the parent, so the children are attached directly to it.
     */
    public void inflateLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.component_item_settings, this);
        // The click goes to clickListener with the main container as the view passed, and is
        // ignored while no listener is set.
        findViewById(R.id.component_settings_item_main_container).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onItemClick(view);
                }
            }
        });
    }
}
