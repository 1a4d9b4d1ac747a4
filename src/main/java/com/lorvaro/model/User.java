/*
 * Carries one account's credentials and server-granted settings as plain mutable fields with
 * getters and setters, and it performs no checks or conversions. The three NetServices login
 * methods fill it from the login JSON reply and pass it to UserConfig.saveUser.
 * NetServices.iniUserInfo later reads the saved copy back, overwrites validnum and enddate, and
 * saves it again. Each field therefore holds exactly what the last writer stored.
 */
package com.lorvaro.model;

public class User {
    /**
     * Sent as the "userName" parameter by the User-based login and by iniUserInfo. The token login
     * and the xxt login overwrite it from the reply.
     */
    private String userName;
    /**
     * Sent under "password" or "passWord" depending on SystemConfig.permission, so the same stored
     * value can reach the server under two parameter names.
     */
    private String password;
    /**
     * Stores jhmm after the login code shifts each character down by its 1-based position, so a
     * reply of "bdf" is stored as "abc".
     */
    private String jhmm;
    /**
     * Defaults to false, and only setAutoReceive changes it. None of the login flows shown read it
     * from the reply.
     */
    private boolean autoReceive;
    /**
     * Kept as the raw server string and never parsed here, so comparing it to the current time is
     * left to the callers.
     */
    private String enddate;// 有效截止日期
    /**
     * A string rather than an int, stored as the server sent it.
     */
    private String validnum;// 有效次数
    /**
     * Taken directly from the reply's "overdue" boolean. The class does not derive it from
     * enddate.
     */
    private boolean overdue;// 有效期是否过期
    /**
     * Defaults to false, and none of the login flows shown set it.
     */
    private boolean trymodel;//试用模式
    /**
     * Only the User-based login reads "integration" from the reply. After a token or xxt login
     * this stays null.
     */
    String integration;
    /**
     * Not read from any login reply shown, so it stays null unless setSchool is called.
     */
    String school;
    String grade; // 年级
    String sxjc;    //数学简称
    String wljc;    //物理简称
    String hxjc;    //化学简称
    /**
     * Like the int flags below, it is copied with getInt from the login reply. It is 0 until set,
     * and this class assigns no meaning to any value.
     */
    int popedom;
    int ocr;
    int sound;  //语音
    int user_type;//用户类型
    /**
     * The czjh and jh_ fields, and the czds and ds_ fields, are per-feature ints filled one-to-one
     * from same-named reply keys.
     */
    int czjh;
    int jh_edit;
    int jh_function_graph;
    int jh_mult_graph;
    int jh_search;
    int jh_example;
    int jh_toanswer;
    int czds;
    int ds_edit;
    int ds_search;
    int ds_example;
    int ds_toanswer;
    int bookbus;
    int examcenter;   //考试中心
    int experiment;   //实验
    int papercheck;   //阅卷中心
    int camera;   //相机

    public String getIntegration() {
        return integration;
    }

    public void setIntegration(String integration) {
        this.integration = integration;
    }

    public String getSchool() {
        return school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public int getOcr() {
        return ocr;
    }

    public void setOcr(int ocr) {
        this.ocr = ocr;
    }

    public int getSound() {
        return sound;
    }

    public void setSound(int sound) {
        this.sound = sound;
    }

    public int getPopedom() {
        return popedom;
    }

    public void setPopedom(int popedom) {
        this.popedom = popedom;
    }

    /**
     * Used by the token and xxt logins, which then fill every stored field, including name and
     * password, from the reply.
     */
    public User() {

    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getSxjc() {
        return sxjc;
    }

    public void setSxjc(String sxjc) {
        this.sxjc = sxjc;
    }

    public String getWljc() {
        return wljc;
    }

    public void setWljc(String wljc) {
        this.wljc = wljc;
    }

    public String getHxjc() {
        return hxjc;
    }

    public void setHxjc(String hxjc) {
        this.hxjc = hxjc;
    }

    /**
     * Used by callers of the User-based login, which sends these two values and, on success, adds
     * the reply fields without replacing them.
     */
    public User(String userName, String password) {
        this.userName = userName;
        this.password = password;
    }

    public boolean isOverdue() {
        return overdue;
    }

    public void setOverdue(boolean overdue) {
        this.overdue = overdue;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getJhmm() {
        return jhmm;
    }

    public void setJhmm(String jhmm) {
        this.jhmm = jhmm;
    }

    public boolean isAutoReceive() {
        return autoReceive;
    }

    public void setAutoReceive(boolean autoReceive) {
        this.autoReceive = autoReceive;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public String getValidnum() {
        return validnum;
    }

    public void setValidnum(String validnum) {
        this.validnum = validnum;
    }

    /**
     * Returns the stored int unchanged, with no mapping to named user types.
     */
    public int getUser_type() {
        return user_type;
    }

    public void setUser_type(int user_type) {
        this.user_type = user_type;
    }

    public int getCzjh() {
        return czjh;
    }

    public void setCzjh(int czjh) {
        this.czjh = czjh;
    }

    public int getJh_edit() {
        return jh_edit;
    }

    public void setJh_edit(int jh_edit) {
        this.jh_edit = jh_edit;
    }

    public int getJh_function_graph() {
        return jh_function_graph;
    }

    public void setJh_function_graph(int jh_function_graph) {
        this.jh_function_graph = jh_function_graph;
    }

    public int getJh_mult_graph() {
        return jh_mult_graph;
    }

    public void setJh_mult_graph(int jh_mult_graph) {
        this.jh_mult_graph = jh_mult_graph;
    }

    public int getJh_search() {
        return jh_search;
    }

    public void setJh_search(int jh_search) {
        this.jh_search = jh_search;
    }

    public int getJh_example() {
        return jh_example;
    }

    public void setJh_example(int jh_example) {
        this.jh_example = jh_example;
    }

    public int getJh_toanswer() {
        return jh_toanswer;
    }

    public void setJh_toanswer(int jh_toanswer) {
        this.jh_toanswer = jh_toanswer;
    }

    public int getCzds() {
        return czds;
    }

    public void setCzds(int czds) {
        this.czds = czds;
    }

    public int getDs_edit() {
        return ds_edit;
    }

    public void setDs_edit(int ds_edit) {
        this.ds_edit = ds_edit;
    }

    public int getDs_search() {
        return ds_search;
    }

    public void setDs_search(int ds_search) {
        this.ds_search = ds_search;
    }

    public int getDs_example() {
        return ds_example;
    }

    public void setDs_example(int ds_example) {
        this.ds_example = ds_example;
    }

    public int getDs_toanswer() {
        return ds_toanswer;
    }

    public void setDs_toanswer(int ds_toanswer) {
        this.ds_toanswer = ds_toanswer;
    }

    public int getBookbus() {
        return bookbus;
    }

    public void setBookbus(int bookbus) {
        this.bookbus = bookbus;
    }

    public int getExamcenter() {
        return examcenter;
    }

    public void setExamcenter(int examcenter) {
        this.examcenter = examcenter;
    }

    public int getExperiment() {
        return experiment;
    }

    public void setExperiment(int experiment) {
        this.experiment = experiment;
    }

    public int getPapercheck() {
        return papercheck;
    }

    public void setPapercheck(int papercheck) {
        this.papercheck = papercheck;
    }

    public int getCamera() {
        return camera;
    }

    public void setCamera(int camera) {
        this.camera = camera;
    }

    public boolean isTrymodel() {
        return trymodel;
    }

    public void setTrymodel(boolean trymodel) {
        this.trymodel = trymodel;
    }
}
