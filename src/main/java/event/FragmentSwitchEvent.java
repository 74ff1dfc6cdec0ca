package event;

/** Asks the main screen to refill its course tab: choosing a grade, or the chosen course. */
public class FragmentSwitchEvent {

    private final boolean chooseGrade;

    public FragmentSwitchEvent(boolean chooseGrade) {
        this.chooseGrade = chooseGrade;
    }

    public boolean isChooseGrade() {
        return chooseGrade;
    }
}
