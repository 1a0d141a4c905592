package com.ixdador.android.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixdador.Ixdador1.R;

import java.util.ArrayList;

/**
 * A ViewGroup that organizes its children from left to right then top to bottom in a
 * similar way as FlowLayout, but it allows for them to be faked as being across multiple
 * pages.
 */
public class PageableFlowLayout extends ViewGroup {

    /**
     * Fraction of the row width that may stay empty before a later child is pulled forward. With
     * widthConstraint 1000 and currentWidth 700, 300 / 1000 = 0.30 > 0.25, so a fitting child is
     * searched for.
     */
    private static final float UNUSED_MARGIN_LIMIT = .25f;

    /**
     * Index in children of the first child on the current page; the next-page view's click moves
     * it forward.
     */
    private int currentViewPosition;
    /**
     * False means onMeasure must rebuild all child positions from the adapter.
     */
    private boolean childPositionsSet;

    private boolean maximizeOccupiedSpace;
    private boolean centerRows;
    private int horizontalSpacing;
    private int verticalSpacing;
    private int layoutHeight, layoutWidth;
    /**
     * A negative value means no row limit and no paging.
     */
    private int maxRowCount;

    // this list holds inflated view objects of the view group children
    private ArrayList<View> children;

    // this list keeps track of all views that have swapped positions
    private ArrayList<SwappedPositions> swappedPositions;

    private FlowLayoutAdapter adapter;

    public PageableFlowLayout(Context context) {
        super(context);
        init(context, null);
    }

    public PageableFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PageableFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PageableFlowLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setWillNotDraw(false);

        layoutWidth = 0;
        layoutHeight = 0;
        maxRowCount = -1;
        currentViewPosition = 0;
        // Starts true so onMeasure never reaches the adapter before one is set.
        childPositionsSet = true;
        maximizeOccupiedSpace = false;
        centerRows = false;
        children = new ArrayList<>();
        swappedPositions = new ArrayList<>();

        if (attrs != null) {
            setAttrs(context, attrs);
        }
    }

    private void setAttrs(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PageableFlowLayout);

        try {
            // Indices follow the attribute order of R.styleable.PageableFlowLayout: 0 vertical, 1
            // horizontal spacing, 2 max rows, 3 maximize, 4 center rows.
            horizontalSpacing = typedArray.getDimensionPixelSize(1, 0);
            verticalSpacing = typedArray.getDimensionPixelSize(0, 0);
            maxRowCount = typedArray.getInt(2, -1);
            maximizeOccupiedSpace = typedArray.getBoolean(3, false);
            centerRows = typedArray.getBoolean(4, false);

        } finally {
            typedArray.recycle();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Positions are rebuilt only after updateLayout, so the adapter must be set by then; other
        // passes reuse the cached layoutWidth and layoutHeight.
        if (!childPositionsSet) {
            setChildPositions(widthMeasureSpec, heightMeasureSpec);
            adapter.onViewPositionsSet(swappedPositions);
        }

        setMeasuredDimension(resolveSize(layoutWidth, widthMeasureSpec), resolveSize(layoutHeight, heightMeasureSpec));
    }

    // calculate the positions of the children
    private void setChildPositions(int widthMeasureSpec, int heightMeasureSpec) {
        removeAllViews();

        addChildren(widthMeasureSpec, heightMeasureSpec);
        swappedPositions.clear();
        layoutWidth = 0;

        // Right edge in this view's coordinates; currentWidth already includes the left padding,
        // so both are compared from x = 0.
        final int widthConstraint = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();

        int currentWidth = getPaddingLeft();
        int currentHeight = getPaddingTop();
        int maxChildHeight = 0;
        int newLineChildPos = 0;
        int rowCount = 0;

        boolean newLine = false;
        View child;
        int childCount = children.size();

        for (int i = currentViewPosition; i < childCount; i++) {
            child = children.get(i);

            // if the current child is hitting the edge of the view group,
            // it's time to start a new line
            if (currentWidth + child.getMeasuredWidth() > widthConstraint) {
                newLine = true;

                // if there is unused margin space and we want to maximize it
                if (maximizeOccupiedSpace) {
                    final int unusedMargin = widthConstraint - currentWidth;
                    // if we are wasting more than UNUSED_MARGIN_LIMIT of the space
                    if ((float) unusedMargin / widthConstraint > UNUSED_MARGIN_LIMIT) {
                        // try to find the next child that will fit.
                        if (findBestFitChild(i, unusedMargin)) {
                            // findBestFitChild moved the fitting child into index i.
                            child = children.get(i);
                            newLine = false;
                        }
                    }
                }
            } else {
                newLine = false;
            }

            if (newLine) {
                if (centerRows) {
                    // calculate the horizontal shift to be applied per child so the row is centered
                    int horizontalShift = (widthConstraint - (currentWidth - horizontalSpacing)) / 2;
                    centerChildrenInRow(newLineChildPos, i, horizontalShift);
                }

                currentHeight += verticalSpacing + maxChildHeight;
                layoutWidth = Math.max(layoutWidth, currentWidth - horizontalSpacing);

                currentWidth = getPaddingLeft();
                maxChildHeight = 0;

                // With maxRowCount 2, the first wrap checks 0 + 1 < 2 and opens row two; the
                // second checks 1 + 1 < 2, fails, and ends the page. Values 0 and 1 both give one
                // row.
                if (newRowAvailable(rowCount)) {
                    newLineChildPos = i;
                    rowCount++;
                } else {
                    View viewToLoad = adapter.getNextPageView(this);
                    int viewLoadHeight = 0;

                    if (viewToLoad != null) {
                        // Children placed on this page, i.e. the step by which a click on the
                        // next-page view advances.
                        final int viewsDisplayedCount = i - currentViewPosition;

                        viewToLoad.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                currentViewPosition += viewsDisplayedCount;
                                updateLayout();
                            }
                        });

                        LayoutParams layoutParams = generateDefaultLayoutParams();

                        measureChild(viewToLoad, widthMeasureSpec, heightMeasureSpec);

                        // calculate the horizontal shift to be applied to the view so it's centered
                        int horizontalShift = (widthConstraint - currentWidth - viewToLoad.getMeasuredWidth()) / 2;
                        layoutParams.x = currentWidth + horizontalShift;
                        layoutParams.y = currentHeight;

                        viewLoadHeight = viewToLoad.getMeasuredHeight();

                        viewToLoad.setLayoutParams(layoutParams);
                        addView(viewToLoad);
                    }

                    layoutWidth += getPaddingRight();
                    // Without a next-page view the height ends below the last full row plus its
                    // vertical spacing.
                    layoutHeight = currentHeight + viewLoadHeight + getPaddingBottom();
                    childPositionsSet = true;
                    // Remaining children are measured but never added.
                    return;
                }
            }

            maxChildHeight = Math.max(maxChildHeight, child.getMeasuredHeight());
            // The cast holds because addChildren gives every child this layout's own LayoutParams.
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            layoutParams.x = currentWidth;
            layoutParams.y = currentHeight;
            addView(child);

            currentWidth += child.getMeasuredWidth() + horizontalSpacing;
        }

        // The loop never closes the last row, so it is centered here.
        if (centerRows) {
            // calculate the horizontal shift to be applied per child so the row is centered
            int horizontalShift = (widthConstraint - (currentWidth - horizontalSpacing)) / 2;
            centerChildrenInRow(newLineChildPos, childCount, horizontalShift);
        }

        layoutWidth = Math.max(layoutWidth, currentWidth - horizontalSpacing);

        layoutWidth += getPaddingRight();
        layoutHeight = currentHeight + maxChildHeight + getPaddingBottom();
        childPositionsSet = true;
    }

    private boolean newRowAvailable(int rowCount) {
        return maxRowCount < 0 || rowCount + 1 < maxRowCount;
    }

    // adds the adapter's child views to the current view
    private void addChildren(int widthMeasureSpec, int heightMeasureSpec) {
        children.clear();
        final int childCount = adapter.getViewCount();
        View child;

        for (int i = 0; i < childCount; i++) {
            // get the new view to add
            child = adapter.getView(i, this);
            // Replaces whatever params the adapter set, keeping the casts in setChildPositions and
            // onLayout valid.
            child.setLayoutParams(generateDefaultLayoutParams());

            children.add(child);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Takes the first later child that fits, not the narrowest; the children between shift right
     * by one.
     */
    private boolean findBestFitChild(int position, int unusedMargin) {
        final int childCount = children.size();
        for (int i = position + 1; i < childCount; i++) {
            if (children.get(i).getMeasuredWidth() <= unusedMargin) {
                // move the fitting child into the current position to avoid blank spaces
                children.add(position, children.get(i));
                // The insert pushed the original one slot to i + 1. With [A,B,C,D], position 1 and
                // i 3: [A,D,B,C,D], then remove(4) gives [A,D,B,C].
                children.remove(i + 1);
                // Indices are into children as already reordered by earlier swaps in this pass.
                swappedPositions.add(new SwappedPositions(i, position));
                return true;
            }
        }
        return false;
    }

    private void centerChildrenInRow(int newLineChildPos, int nextLineChildPos, int horizontalShift) {
        View child;

        // The end index is exclusive.
        for (int i = newLineChildPos; i < nextLineChildPos; i++) {
            child = children.get(i);
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            layoutParams.x += horizontalShift;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View child;
        LayoutParams layoutParams;
        int childCount = getChildCount();

        // Uses the x and y worked out during measure; the l, t, r, b bounds are ignored.
        for (int i = 0; i < childCount; i++) {
            child = getChildAt(i);
            layoutParams = (LayoutParams) child.getLayoutParams();

            child.layout(layoutParams.x, layoutParams.y,
                    layoutParams.x + child.getMeasuredWidth(),
                    layoutParams.y + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new PageableFlowLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height carry over; x and y start at 0.
        return new LayoutParams(p.width, p.height);
    }

    /**
     * Setters do not relayout; they apply at the next updateLayout or setAdapter.
     */
    public void setMaximizeOccupiedSpace(boolean maximizeOccupiedSpace) {
        this.maximizeOccupiedSpace = maximizeOccupiedSpace;
    }

    public void setCenterRows(boolean centerRows) {
        this.centerRows = centerRows;
    }

    public void setMaxRowCount(int maxRowCount) {
        this.maxRowCount = maxRowCount;
    }

    public PageableFlowLayout.FlowLayoutAdapter getAdapter() {
        return adapter;
    }

    /**
     * currentViewPosition is not reset, so a new adapter keeps the current page offset.
     */
    public void setAdapter(PageableFlowLayout.FlowLayoutAdapter adapter) {
        this.adapter = adapter;
        updateLayout();
    }

    public void updateLayout() {
        // flags the child positions to be reset and invalidates the layout
        childPositionsSet = false;
        requestLayout();
        invalidate();
    }

    // holds the layout parameters for the children currently added to the view group
    public static class LayoutParams extends ViewGroup.LayoutParams {
        int x, y;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }

    public static class SwappedPositions {
        private int originalPosition;
        private int newPosition;

        public SwappedPositions(int originalPosition, int newPosition) {
            this.originalPosition = originalPosition;
            this.newPosition = newPosition;
        }

        public int getOriginalPosition() {
            return originalPosition;
        }

        public int getNewPosition() {
            return newPosition;
        }
    }

    public interface FlowLayoutAdapter {
        // if paginated, this view will be loaded next
        View getNextPageView(ViewGroup parent);

        // returns the view count for this adapter
        int getViewCount();

        // return the view associated with the specified position
        View getView(int position, ViewGroup parent);

        // informs the adapter of which views have been swapped for better placement
        void onViewPositionsSet(ArrayList<SwappedPositions> swappedPositions);
    }
}
