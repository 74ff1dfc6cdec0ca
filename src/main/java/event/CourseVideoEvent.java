/*
 * An event that carries one file name, fixed at construction.
 */
package event;

public class CourseVideoEvent {

    private final String fileName;

    public CourseVideoEvent(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }
}
