/*
 * Displays one playing card as an image view whose background is the drawable chosen for its
 * numeric value, and reports taps to MainActivity. The constructor sets the image, attaches linear
 * or relative layout params, and then sizes the card by its CardType. That order matters because
 * setSize edits the layout params that already exist. The margin and gravity helpers check which
 * kind of layout params the view holds and change only the matching field. A completed tap, a
 * key-up after a key-down, passes the card itself to mainActivity.cardClicked, where wert
 * identifies the card.
 */
package de.brirarex.jskatforandroid.gui;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.view.MotionEventCompat;

import de.brirarex.jskatforandroid.BitmapHelper;
import de.brirarex.jskatforandroid.R;

/**
 * The class is a small wrapper around the card drawable resources.
 */
public class Karte extends AppCompatImageView {

    /**
     * Receiver of cardClicked for each completed touch on this card.
     */
    final MainActivity mainActivity;

    /**
     * Current card value, in the range 0 to 32, set by changeValue.
     */
    public int wert;
    /**
     * Intrinsic width of the current drawable before any scaling, updated whenever the value
     * changes.
     */
    private int imageWidthUnscaled;

    /**
     * Constructs the representation of the card with a linear layout. For a relative layout version, use the constructor with the "isRelativeLayout" flag.
     *
     * @param wert         Value of the card
     * @param mainActivity the MainActivity that receives card clicks
     */
    public Karte(int wert, MainActivity mainActivity, CardType cardType) {
        // Delegates with isRelativeLayout set to false, so the card gets LinearLayout params.
        this(wert, mainActivity, cardType, false);
    }

    /**
     * Constructs the representation of the card.
     *
     * @param wert              Value of the card
     * @param mainActivity      the MainActivity that receives card clicks
     * @param isRelativeLayout  Flag for the type of layout
     */
    public Karte(int wert, MainActivity mainActivity, CardType cardType, boolean isRelativeLayout) {
        super(mainActivity);
        // Runs before the view has layout params, which is fine because changeValue only touches
        // resources, the background and fields.
        this.changeValue(wert);
        this.mainActivity = mainActivity;

        if (isRelativeLayout) {
            this.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            this.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // Must follow setLayoutParams: setSize reads getLayoutParams and writes into the result,
        // which would fail while no params are set.
        this.setSize(cardType);
    }

    public void setSize(CardType cardType) {

        TypedValue value = new TypedValue();
        // The true flag resolves resource references, so the aspect ratio is read as a plain
        // float.
        getResources().getValue(R.dimen.card_ratio, value, true);
        float ratio = value.getFloat();

        int cardWidth = 0;
        int cardHeight = 0;

        // A null card type matches no branch and leaves the card zero by zero pixels.
        if(cardType == CardType.OPPONENT_CARD){
            cardWidth = getResources().getDimensionPixelSize(R.dimen.small_card_width);
        }else if(cardType == CardType.OWN_CARD){
            cardWidth = getResources().getDimensionPixelSize(R.dimen.card_width);
        }else if(cardType == CardType.TABLE_CARD){
            cardWidth = getResources().getDimensionPixelSize(R.dimen.table_card_width);
        }

        // Height follows from the width: with a width of 60 px and a ratio of 1.5, the card is 90
        // px tall, and the cast drops any fraction.
        cardHeight = (int) (ratio * cardWidth);

        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.width = cardWidth;
        params.height = cardHeight;
        // Setting the params again triggers a new layout with the changed size.
        this.setLayoutParams(params);
    }

    public void changeValue(int wert) {
        int resID = 0;
        // Each value from 0 to 32 has its own drawable; any other value leaves resID at 0, and
        // getDrawable then throws Resources.NotFoundException.
        switch (wert) {
            case 1:
                resID = R.drawable.karte1;
                break;
            case 2:
                resID = R.drawable.karte2;
                break;
            case 3:
                resID = R.drawable.karte3;
                break;
            case 4:
                resID = R.drawable.karte4_var;
                break;
            case 5:
                resID = R.drawable.karte5;
                break;
            case 6:
                resID = R.drawable.karte6;
                break;
            case 7:
                resID = R.drawable.karte7;
                break;
            case 8:
                resID = R.drawable.karte8;
                break;
            case 9:
                resID = R.drawable.karte9;
                break;
            case 10:
                resID = R.drawable.karte10;
                break;
            case 12:
                resID = R.drawable.karte12;
                break;
            case 13:
                resID = R.drawable.karte13;
                break;
            case 14:
                resID = R.drawable.karte14;
                break;
            case 15:
                resID = R.drawable.karte15;
                break;
            case 16:
                resID = R.drawable.karte16;
                break;
            case 17:
                resID = R.drawable.karte17;
                break;
            case 19:
                resID = R.drawable.karte19;
                break;
            case 20:
                resID = R.drawable.karte20;
                break;
            case 21:
                resID = R.drawable.karte21;
                break;
            case 22:
                resID = R.drawable.karte22;
                break;
            case 23:
                resID = R.drawable.karte23;
                break;
            case 24:
                resID = R.drawable.karte24;
                break;
            case 26:
                resID = R.drawable.karte26;
                break;
            case 27:
                resID = R.drawable.karte27;
                break;
            case 28:
                resID = R.drawable.karte28;
                break;
            case 29:
                resID = R.drawable.karte29_var;
                break;
            case 0:
                resID = R.drawable.karte0_var;
                break;

            case 11:
                resID = R.drawable.karte11_var;
                break;
            case 18:
                resID = R.drawable.karte18_var;
                break;
            case 25:
                resID = R.drawable.karte25_var;
                break;
            case 30:
                resID = R.drawable.karte30_var;
                break;
            case 31:
                resID = R.drawable.karte31_var;
                break;
            case 32:
                resID = R.drawable.karte32_var;
                break;

        }
        // This drawable only supplies the intrinsic width; the background itself comes from
        // BitmapHelper.
        Drawable image = getResources().getDrawable(resID);
        this.imageWidthUnscaled = image.getIntrinsicWidth();
        this.setBackground(BitmapHelper.getDrawable(getResources(), resID));
        // setze value nachdem neues Bild gesetzt wurde
        this.wert = wert;

    }

    // Umrechnung von Dip
    public int getPx(float dimensionDp) {
        // Converts using the display density, rounded to the nearest pixel; for example, 10 dp at
        // density 2.0 gives 20 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dimensionDp,
                getResources().getDisplayMetrics()));
    }

    public void setLeftMargin(int leftMargin) {
        // The margin is written only for linear or relative layout params; with any other kind,
        // the call leaves the margins unchanged.
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();

        if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).leftMargin = leftMargin;
        }
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).leftMargin = leftMargin;
        }
        this.setLayoutParams(layoutParams);
    }

    public void setRightMargin(int rightMargin) {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();

        if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).rightMargin = rightMargin;
        }
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).rightMargin = rightMargin;
        }

        this.setLayoutParams(layoutParams);
    }

    public void setTopMargin(int topMargin) {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();

        if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).topMargin = topMargin;
        }
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) layoutParams).topMargin = topMargin;
        }

        this.setLayoutParams(layoutParams);
    }

    public int getTopMargin() {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            return ((LinearLayout.LayoutParams) layoutParams).topMargin;
        }
        if (layoutParams instanceof RelativeLayout.LayoutParams) {
            return ((RelativeLayout.LayoutParams) layoutParams).topMargin;
        }
        // Views with any other kind of layout params report a top margin of 0.
        return 0;
    }


    public void setGravity(int gravity) {
        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        // Only LinearLayout params carry a gravity field; in a relative layout the call does
        // nothing.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).gravity = gravity;
            this.setLayoutParams(layoutParams);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The masked action drops the pointer index bits, so the cases below match both
        // single-touch and multi-touch events.
        int actionMasked = MotionEventCompat.getActionMasked(event);
        switch (actionMasked) {

            // Claiming the down event is what makes the view receive the matching up event.
            case MotionEvent.ACTION_DOWN:
                Log.d("[DEBUG]", "Action was UP");
                return true;

            case MotionEvent.ACTION_UP:
                Log.d("[DEBUG]", "Action was UP");
                // The click fires on release, and the card passes itself so the activity can read
                // its value.
                mainActivity.cardClicked(this);
                return true;

        }
        // Other actions, such as move or cancel, fall through to the default image view handling.
        return super.onTouchEvent(event);
    }

    /**
     * Selects which dimension resource setSize uses for the card width.
     */
    public enum CardType {
        OWN_CARD, OPPONENT_CARD, TABLE_CARD
    }
}
