package ru.torlerel.app.helpers;

/**
 * The profile form fields that UserInfoHelper keeps.
 */
public class UserInfo {
    public String firstName;
    public String middleName;
    public String lastName;
    public String passport;
    public String phone;
    public String email;
    public String question;
    public String answer;
}
