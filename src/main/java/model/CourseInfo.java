/*
 * A mutable grade and semester pair that UserManager stores as JSON. The empty constructor leaves
 * both fields at 0 until they are set.
 */
package model;

/** The chosen course: grade 1 to 6, semester 1 (上册) or 2 (下册). */
public class CourseInfo {

    private int grade;
    private int semester;

    public CourseInfo() {
    }

    public CourseInfo(int grade, int semester) {
        this.grade = grade;
        this.semester = semester;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getSemester() {
        return semester;
    }

    public void setSemester(int semester) {
        this.semester = semester;
    }
}
