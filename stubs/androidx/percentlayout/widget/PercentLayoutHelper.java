// Stand-in for androidx.percentlayout (not served by Maven Central): sizes and margins given as a
// share of the parent's size, applied before each measure pass.
package androidx.percentlayout.widget;

import android.view.View;
import android.view.ViewGroup;

public class PercentLayoutHelper {
    private final ViewGroup host;

    public PercentLayoutHelper(ViewGroup host) {
        this.host = host;
    }

    public interface PercentLayoutParams {
        PercentLayoutInfo getPercentLayoutInfo();
    }

    /** Shares of the parent's size; a negative value leaves that dimension as laid out. */
    public static class PercentLayoutInfo {
        public float widthPercent = -1f;
        public float heightPercent = -1f;
        public float leftMarginPercent = -1f;
        public float topMarginPercent = -1f;
        public float rightMarginPercent = -1f;
        public float bottomMarginPercent = -1f;
        public float startMarginPercent = -1f;
        public float endMarginPercent = -1f;
        public float aspectRatio;

        void apply(ViewGroup.MarginLayoutParams p, int width, int height) {
            // Overwrites the params and saves no originals; the library keeps them so
            // restoreOriginalParams can undo this after measuring.
            if (widthPercent >= 0) p.width = Math.round(width * widthPercent);
            if (heightPercent >= 0) p.height = Math.round(height * heightPercent);
            if (aspectRatio > 0 && widthPercent >= 0 && heightPercent < 0) p.height = Math.round(p.width / aspectRatio);
            if (aspectRatio > 0 && heightPercent >= 0 && widthPercent < 0) p.width = Math.round(p.height * aspectRatio);
            if (leftMarginPercent >= 0) p.leftMargin = Math.round(width * leftMarginPercent);
            if (topMarginPercent >= 0) p.topMargin = Math.round(height * topMarginPercent);
            if (rightMarginPercent >= 0) p.rightMargin = Math.round(width * rightMarginPercent);
            if (bottomMarginPercent >= 0) p.bottomMargin = Math.round(height * bottomMarginPercent);
            if (startMarginPercent >= 0) p.setMarginStart(Math.round(width * startMarginPercent));
            if (endMarginPercent >= 0) p.setMarginEnd(Math.round(width * endMarginPercent));
        }
    }

    /** Applies each child's shares of the size the parent is measured with. */
    public void adjustChildren(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec) - host.getPaddingLeft() - host.getPaddingRight();
        int height = View.MeasureSpec.getSize(heightMeasureSpec) - host.getPaddingTop() - host.getPaddingBottom();
        for (int i = 0; i < host.getChildCount(); i++) {
            ViewGroup.LayoutParams p = host.getChildAt(i).getLayoutParams();
            if (p instanceof PercentLayoutParams && p instanceof ViewGroup.MarginLayoutParams) {
                ((PercentLayoutParams) p).getPercentLayoutInfo().apply((ViewGroup.MarginLayoutParams) p, width, height);
            }
        }
    }
}
