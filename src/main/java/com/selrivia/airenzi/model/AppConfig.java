package com.selrivia.airenzi.model;

/** The server's switch config: ASZtankuang, and runOpen (true while under maintenance). */
public class AppConfig {

    private int ASZtankuang;
    private boolean runOpen;

    public int getASZtankuang() {
        return ASZtankuang;
    }

    public void setASZtankuang(int ASZtankuang) {
        this.ASZtankuang = ASZtankuang;
    }

    public boolean isRunOpen() {
        return runOpen;
    }

    public void setRunOpen(boolean runOpen) {
        this.runOpen = runOpen;
    }
}
