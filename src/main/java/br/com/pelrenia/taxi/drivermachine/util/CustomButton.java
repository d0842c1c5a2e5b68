/*
 * A compound button that inflates the custom_button layout into itself and styles its text,
 * pre-text, icon, arrow, background and progress bar from XML attributes. The attribute
 * constructors run the one-argument initControl first, then read the CustomButton styleable into
 * fields, then apply the fields through the private set* helpers. Colors depend on both
 * cbContentTheme and whether the system is in night mode. The public setters later change texts,
 * visibility and the hidden-value look without reading attributes again.
 */
package br.com.pelrenia.taxi.drivermachine.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import br.com.pelrenia.taxi.drivermachine.R;

public class CustomButton extends RelativeLayout{
	
	/**
	 * These resolve to PRIMARY 0, SUCCESS 1, DESTRUCTIVE 2 and NEUTRAL 3, and are compared with
	 * the cbColorBackground integer. The unset value -1 falls to the neutral default branch.
	 */
	private static final int COLOR_BACKGROUND_DESTRUCTIVE = 2;
	private static final int COLOR_BACKGROUND_SUCCESS = COLOR_BACKGROUND_DESTRUCTIVE - 1;
	private static final int COLOR_BACKGROUND_NEUTRAL = COLOR_BACKGROUND_DESTRUCTIVE + 1;
	private static final int COLOR_BACKGROUND_PRIMARY = COLOR_BACKGROUND_SUCCESS - 1;

	/**
	 * Only SQUARED (1) is tested, so 0 and the unset value -1 both select the perfect-rounded
	 * drawables.
	 */
	private static final int FORMAT_TYPE_ROUNDED = 0;
	private static final int FORMAT_TYPE_SQUARED = FORMAT_TYPE_ROUNDED + 1;

	/**
	 * Any value other than 0 or 1, including the unset -1, hides the arrow.
	 */
	private static final int DIRECTION_RIGHT = 0;
	private static final int DIRECTION_DOWN = DIRECTION_RIGHT + 1;

	/**
	 * An unset theme (-1) gets no explicit tint on the icon or the arrow, but takes the light text
	 * colors in setTextColor unless night mode is on.
	 */
	private static final int THEME_LIGHT = 1;
	private static final int THEME_DARK = 0;

	private Context context;
	private TextView txtText;
	private TextView txtPreText;
	private ProgressBar pbLoading;
	private ImageView imgIcon;
	private ImageView imgArror;
	private ConstraintLayout clBackground;
	private int iconDrawable;
	private int colorBackground;
	private int formatType;
	private int arrowDirection;
	private int contentTheme;
	private int backgroundResource;
	private boolean esconderValor;


	/**
	 * Only inflates and binds the children. The attribute styling runs only in the other
	 * constructors.
	 */
	public CustomButton(Context context) {
        super(context);
        initControl(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
    	super(context, attrs);
        this.initControl(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initControl(context, attrs);
    }

    
    private void initControl(Context context) {
        // Set before the styling helpers, which all pass this field to ContextCompat.
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)
           context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing attachToRoot true makes the inflated views children of this layout, which lets
        // the findViewById calls below find them.
        inflater.inflate(R.layout.custom_button, this, true);
        this.imgIcon = findViewById(R.id.imgIcon);
        this.imgArror = findViewById(R.id.imgArror);
        this.txtText = findViewById(R.id.txtText);
        this.txtPreText = findViewById(R.id.txtPreText);
        this.clBackground = findViewById(R.id.clBackground);
        this.pbLoading = findViewById(R.id.pbLoading);
     }

    /**
     * The one-argument initControl must run first, because the styling helpers below use the child
     * views and the context field it sets.
     */
    private void initControl(Context context, AttributeSet attrs) {
    	initControl(context);
    	// Resource ids default to 0 and the enum integers default to -1; these values mark
    	// attributes the XML left unset.
    	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomButton, 0, 0);
        this.iconDrawable = a.getResourceId(R.styleable.CustomButton_cbIconDrawable, 0);
        this.backgroundResource = a.getResourceId(R.styleable.CustomButton_cbBackgroundResource, 0);
        this.colorBackground = a.getInt(R.styleable.CustomButton_cbColorBackground, -1);
        this.formatType = a.getInt(R.styleable.CustomButton_cbFormatType, -1);
        this.arrowDirection = a.getInt(R.styleable.CustomButton_cbArrowDirection, -1);
        this.contentTheme = a.getInt(R.styleable.CustomButton_cbContentTheme, -1);
        this.esconderValor = a.getBoolean(R.styleable.CustomButton_cbEsconderValor, false);
        String txtPreTextStr = a.getString(R.styleable.CustomButton_cbTxtPreText);
        String txtTextStr = a.getString(R.styleable.CustomButton_cbTxtText);
        // Every value is read before the recycle, because the TypedArray must not be used after
        // it.
        a.recycle();
        txtPreText.setText(txtPreTextStr);
        txtText.setText(txtTextStr);
        setTextColor();
        setBackgroundDrawable();
        setIconDrawable();
        setArrowImageDrawable();
        esconderText();
    }

	private void esconderText() {
		// This only swaps the background. Unlike esconderText(boolean), it leaves the text color
		// as it is.
		txtText.setBackground(esconderValor ? getResources().getDrawable(R.drawable.rounded_gray_shape) : null);
	}

	private void setTextColor() {
		// Night mode takes precedence over the attribute, so even THEME_LIGHT gets the dark-theme
		// colors at night.
		if(isDarkModeOn() || contentTheme == THEME_DARK){
			txtPreText.setTextColor(ContextCompat.getColor(context, R.color.neutral3));
			txtText.setTextColor(ContextCompat.getColor(context, R.color.neutral0));
		}else{
			txtPreText.setTextColor(ContextCompat.getColor(context, R.color.neutral4));
			txtText.setTextColor(ContextCompat.getColor(context, R.color.neutral99));
		}
	}

	private void setIconDrawable() {
		// An id of 0 means the icon attribute was not set, so the icon keeps the visibility and
		// image from the layout.
		if(this.iconDrawable == 0) return;
		imgIcon.setVisibility(this.iconDrawable > 0 ? VISIBLE : GONE);
		imgIcon.setImageDrawable(ContextCompat.getDrawable(context,
        		this.iconDrawable));
		final boolean isDarkModeOn = isDarkModeOn();
		if(isDarkModeOn || this.contentTheme == THEME_DARK){
			int color = ContextCompat.getColor(context, R.color.neutral0);
			ImageViewCompat.setImageTintList(imgIcon, ColorStateList.valueOf(color));
		}else if(this.contentTheme == THEME_LIGHT){
			int color = ContextCompat.getColor(context, R.color.neutral99);
			ImageViewCompat.setImageTintList(imgIcon, ColorStateList.valueOf(color));
		}
	}

	private void setBackgroundDrawable() {
		// A set background resource takes priority over both cbColorBackground and cbFormatType,
		// which are then ignored.
		final boolean USE_BACKGROUND = this.backgroundResource > 0;
		if(USE_BACKGROUND)
			clBackground.setBackground(ContextCompat.getDrawable(context, this.backgroundResource));
		else{
			int drawable;
			switch (this.colorBackground){
				case COLOR_BACKGROUND_PRIMARY:
					drawable = getDrawable(R.drawable.primary_squared_rounded_button, R.drawable.primary_perfect_rounded_button);
					break;
				case COLOR_BACKGROUND_SUCCESS:
					drawable = getDrawable(R.drawable.success_squared_rounded_button, R.drawable.success_perfect_rounded_button);
					break;
				case COLOR_BACKGROUND_DESTRUCTIVE:
					drawable = getDrawable(R.drawable.destructive_squared_rounded_button, R.drawable.destructive_perfect_rounded_button);
					break;
				default:
					drawable = getDrawable(R.drawable.neutral_squared_rounded_button, R.drawable.neutral_perfect_rounded_button);
			}

			clBackground.setBackground(ContextCompat.getDrawable(context, drawable));
		}
	}

	/**
	 * For example, SUCCESS with formatType -1 yields success_perfect_rounded_button, while
	 * formatType 1 yields success_squared_rounded_button.
	 */
	private int getDrawable(int squaredButton, int perfectRoundButton){
		return this.formatType == FORMAT_TYPE_SQUARED ? squaredButton : perfectRoundButton;
	}

	private void setArrowImageDrawable() {
		if(this.arrowDirection == DIRECTION_RIGHT)
			imgArror.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.arrow_right));
		else if(this.arrowDirection == DIRECTION_DOWN)
			imgArror.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.arrow_down));
		else
			imgArror.setVisibility(GONE);

		// Unlike the icon tint, the arrow tint ignores night mode and follows only contentTheme.
		if(this.contentTheme == THEME_DARK){
			int color = ContextCompat.getColor(context, R.color.neutral0);
			ImageViewCompat.setImageTintList(imgArror, ColorStateList.valueOf(color));
		}else if(this.contentTheme == THEME_LIGHT){
			int color = ContextCompat.getColor(context, R.color.neutral99);
			ImageViewCompat.setImageTintList(imgArror, ColorStateList.valueOf(color));
		}
	}

	public void setText(CharSequence text) {
		txtText.setText(text);
	}

	public void setText(@StringRes int resid) {
		txtText.setText(resid);
	}

	public void setPreText(CharSequence text) {
		txtPreText.setText(text);
	}

	public void setPreText(@StringRes int resid) {
		txtPreText.setText(resid);
	}

	/**
	 * Hiding paints the text transparent over a gray shape. Showing removes the shape and restores
	 * the theme colors through setTextColor.
	 */
	public void esconderText(boolean esconder){
		if(esconder){
			final int transparent = getResources().getColor(R.color.transparente);
			txtText.setTextColor(transparent);
			txtText.setBackground(getResources().getDrawable(R.drawable.rounded_gray_shape));
		}else {
			txtText.setBackground(null);
			setTextColor();
		}
	}

	/**
	 * Masks uiMode down to its night bits, so other mode flags do not affect the result.
	 */
	private boolean isDarkModeOn() {
		return (getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
				== Configuration.UI_MODE_NIGHT_YES;
	}

	public void setPbLoadingVisibility(boolean show) {
		pbLoading.setVisibility(show ? VISIBLE : GONE);
	}

	public void setTxtTextVisibility(boolean show) {
		// INVISIBLE keeps the view's space in the layout, unlike setPbLoadingVisibility, which
		// uses GONE.
		txtText.setVisibility(show ? VISIBLE : INVISIBLE);
	}

	public void setTxtPreTextVisibility(boolean show) {
		txtPreText.setVisibility(show ? VISIBLE : INVISIBLE);
	}

	public void setImgArrorVisibility(boolean show) {
		imgArror.setVisibility(show ? VISIBLE : INVISIBLE);
	}


}
