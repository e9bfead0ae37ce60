/*
 * Stand-in for ACProgressFlower (cc.cloudist.acplibrary), which no registry serves: a small
 * dialog that shows its text while the app waits.
 */
package cc.cloudist.acplibrary;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

public class ACProgressFlower extends Dialog {
    private final Builder builder;

    private ACProgressFlower(Builder builder) {
        super(builder.context);
        this.builder = builder;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No petals are drawn in this stub, unlike the library's flower spinner; only a TextView
        // is shown, the petal count merely widens its side padding (petalCount * 10), and the size
        // ratio is stored but never read.
        TextView textView = new TextView(getContext());
        textView.setText(builder.text);
        textView.setTextColor(builder.textColor);
        textView.setTextSize(builder.textSize);
        textView.setPadding(builder.petalCount * 10, builder.textMarginTop, builder.petalCount * 10, builder.textMarginTop);
        setContentView(textView);
    }

    public static class Builder {
        private final Context context;
        private int sizeRatio, textColor, petalCount, textSize, textMarginTop, themeColor;
        private String text = "";

        public Builder(Context context) {
            this.context = context;
        }

        /** Size ratio, percent. */
        public Builder d(int sizeRatio) {
            this.sizeRatio = sizeRatio;
            return this;
        }

        /** Text colour. */
        public Builder a(int textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder c(int petalCount) {
            this.petalCount = petalCount;
            return this;
        }

        public Builder a(String text) {
            this.text = text;
            return this;
        }

        public Builder e(int textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder f(int textMarginTop) {
            this.textMarginTop = textMarginTop;
            return this;
        }

        /** Background colour. */
        public Builder b(int themeColor) {
            this.themeColor = themeColor;
            return this;
        }

        public ACProgressFlower a() {
            ACProgressFlower dialog = new ACProgressFlower(this);
            dialog.getWindow().setBackgroundDrawable(new android.graphics.drawable.ColorDrawable(themeColor));
            return dialog;
        }
    }
}
