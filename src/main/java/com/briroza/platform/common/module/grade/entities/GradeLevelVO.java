/*
 * Serializable record that maps a grade string to an integer level within a module, with a delta
 * flag. It only stores values.
 */
package com.briroza.platform.common.module.grade.entities;

import java.io.Serializable;

/**
 * 职级对应的级别
 */
public class GradeLevelVO implements Serializable {
    private String grade;
    /**
     * gradeLevel is an int, so an unset level reads as 0.
     */
    private int gradeLevel;
    private String module;
    /**
     * deltaFlag is a plain String, as in the other organization records, and nothing in this class
     * interprets it.
     */
    private String deltaFlag;

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public int getGradeLevel() {
        return gradeLevel;
    }

    public void setGradeLevel(int gradeLevel) {
        this.gradeLevel = gradeLevel;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getDeltaFlag() {
        return deltaFlag;
    }

    public void setDeltaFlag(String deltaFlag) {
        this.deltaFlag = deltaFlag;
    }
}

