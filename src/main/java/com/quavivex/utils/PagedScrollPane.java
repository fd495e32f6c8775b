/*
 * Horizontal scroll pane that snaps to whole child pages and reports to an Adapter which child
 * sits under the viewport centre. On each act it detects the end of a pan, drag or fling and
 * centres a child, choosing forward or back by comparing the scroll position with the one before
 * the gesture. It then measures every child's centre against the viewport centre. It reports
 * selection changes and these offsets through the Adapter.
 */
package com.quavivex.utils;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.SnapshotArray;

public class PagedScrollPane extends ScrollPane {

    public interface Adapter {
        public void onItemSelected(int index);
        public void itemScrolled(int index, float scrolledPx);
    }

    private final Adapter adapter;
    /**
     * Updated only while the pane is idle, so during a gesture it holds the scroll position from
     * before the gesture began.
     */
    private float lastTimeScrollX;
    private boolean wasPanDragFling;
    /**
     * Index last reported through onItemSelected; it starts at -1, so the first act reports
     * whichever child is centred.
     */
    private int selected;
    private boolean isEasySwitching;

    private Group content;

    public PagedScrollPane(Group contentActor, Adapter adapter) {
        super(contentActor);
        this.wasPanDragFling = false;
        this.adapter = adapter;
        this.content = contentActor;
        // A short fling time makes the fling stop quickly, so snapping starts soon after release.
        setFlingTime(0.1f);
        selected = -1;
        isEasySwitching = false;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        if(isPanning() || isDragging() || isFlinging()) {
            wasPanDragFling = true;
        } else {
            // Snaps once, on the first idle frame after motion. The direction is whether the
            // gesture ended to the right of where it started.
            if(wasPanDragFling) {
                wasPanDragFling = false;
                boolean forward = getScrollX() > lastTimeScrollX;
                scrollToPage(forward);
            }
            lastTimeScrollX = getScrollX();
        }

        SnapshotArray<Actor> actors = content.getChildren();

        final float paneWidth = getWidth();

        final float visualScrollX = isScrollX() ? getScrollX() : 0.0f;

        // Viewport centre in content coordinates. Children are compared with it using their own x
        // and width.
        final float viewX = visualScrollX + paneWidth / 2;

        for(int i = 0; i < actors.size; i++) {
            Actor actor = actors.get(i);

            float actorX = actor.getX();
            float actorW = actor.getWidth();

            if (viewX >= actorX && viewX < actorX + actorW && selected != i) {
                selected = i;
                adapter.onItemSelected(i);
            }

            // Offset of the viewport centre from the child's centre: 0 when centred, negative when
            // the child lies right of centre.
            float scrolled = viewX - actorX - actorW / 2;
            adapter.itemScrolled(i, scrolled);
        }

    }

    public void setEasySwitching(boolean easySwitching) {
        this.isEasySwitching = easySwitching;
    }

    public boolean isEasySwitching() {
        return this.isEasySwitching;
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
    }

    private void scrollToPage(boolean forward) {
        float paneWidth = getWidth();
        float scrollPos = getScrollX();
        float maxX = getMaxX();
        // At either end of the scroll range no snapping is done, so the pane rests against the
        // edge.
        if (scrollPos >= maxX || scrollPos <= 0) {
            return;
        }
        float x = 0;
        if (isEasySwitching) {
            // With easy switching the probe point sits at 75% of the width going forward and 25%
            // going back, so a smaller move reaches the neighbouring child.
            x = scrollPos + (forward? 0.75f : 0.25f) * paneWidth;
        } else {
            x = scrollPos + 0.5f * paneWidth;
        }
        Array<Actor> actors = content.getChildren();

        if (actors.size > 0) {
            float pos = 0;
            float width = 0;
            for (Actor actor : actors) {
                pos = actor.getX();
                width = actor.getWidth();
                // If no child contains the probe point, the loop ends with pos and width of the
                // last child.
                if (x >= pos && x <= pos + width) {
                    break;
                }
            }
            // Centres the chosen child, e.g. pane 400 wide and child at 800 with width 200 gives
            // 800 - 100 = 700, clamped to 0..maxX.
            setScrollX(MathUtils.clamp(pos - (paneWidth - width) / 2, 0, maxX));
        }
    }

    public void scrollTo(int selected) {
        Actor actor = content.getChildren().get(selected);
        float paneWidth = getWidth();
        float pos = actor.getX();
        float maxX = getMaxX();
        setScrollX(MathUtils.clamp(pos - (paneWidth - actor.getWidth()) / 2, 0, maxX));
    }

    public void forceScrollTo(int selected) {
        // Presetting selected keeps act from reporting this index again through onItemSelected.
        this.selected = selected;
        scrollTo(selected);
        // Moves the visible position straight to the new scroll target instead of animating toward
        // it.
        updateVisualScroll();
    }

}
