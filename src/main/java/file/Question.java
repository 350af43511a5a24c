/*
 * Holds one practice question as read from the question table. PracticeLoader, in the same
 * package, fills the package-private fields directly. Code outside the package can only read them
 * through the getters.
 */
package file;

/**
 * 练习题：题干、A-D 选项、正确答案序号（0-3 对应 A-D）、解析
 */
public class Question {
    int id;
    String title;
    String optionA;
    String optionB;
    String optionC;
    String optionD;
    /**
     * Counts from 0 in option order: 2 means optionC.
     */
    int answerIndex;
    String explanation;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getOptionA() {
        return optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public String getOptionC() {
        return optionC;
    }

    public String getOptionD() {
        return optionD;
    }

    public int getAnswerIndex() {
        return answerIndex;
    }

    public String getExplanation() {
        return explanation;
    }
}
