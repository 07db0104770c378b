/*
 * Describes one tutorial scene: a layout id, a parent view id that defaults to 0, and an ordered
 * list of hint steps, with addStep returning the scene so calls can be chained.
 */
package hu.galrovan.pazaak.tutorial;

import java.util.ArrayList;

public class TutorialScene {

    public int sceneLayout;
    public int parentView=0;
    public ArrayList<TutorialStep> steps = new ArrayList<TutorialStep>();

    public TutorialScene(int newSceneLayout, int newParentView) {
        this.sceneLayout = newSceneLayout;
        this.parentView = newParentView;
    }

    public TutorialScene(int newSceneLayout) {
        this(newSceneLayout, 0);
    }

    public TutorialScene addStep(TutorialStep newTutorialStep) {
        this.steps.add(newTutorialStep);
        return this;
    }
}
