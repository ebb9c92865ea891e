package com.ralnoro.bi.dashboard.security.forms;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Form POJO for adding users.
 * 
 */
public class AddUsersAndGroupsForm extends ActionForm {
    private String search;
    private boolean users;
    private boolean groups;
    private String command;  // hidden field used to keep track of request parms
    private String searchSelected; // value selected from search dropdown

    // Map containing all the users we are dealing with.
    private HashMap originalMap = new HashMap();

    // display map
    private HashMap displayMap = new HashMap();

    // hashmap use to keep track of being able to add users
    private HashMap cummulativeMap = new HashMap();

    private boolean includeUser = true;
    private boolean includeRoles = false;
    private boolean ignoreGroups = false;
    private boolean useRadioBoxes = false;
    private boolean initialized = false;

    /**
     * Getter
     * @return boolean indicating if groups is true/false
     */
    public boolean getGroups() {
        return groups;
    }

    /**
     * Setter
     * @param groups indicating if groups is true/false
     */
    public void setGroups(boolean groups) {
        this.groups = groups;
    }

    /**
     * Getter for search onscreen text field
     * @return String containing the search string
     */
    public String getSearch() {
        return search;
    }

    /**
     * Setter for search onscreen text field
     * @param search containing the search string
     */
    public void setSearch(String search) {
        this.search = search;
    }

    /**
     * Getter
     * @return  boolean indicating if users is true/false
     */
    public boolean getUsers() {
        return users;
    }

    /**
     * Setter for users
    * @param users indicating if the users is true/false
     */
    public void setUsers(boolean users) {
        this.users = users;
    }

    //----------------------------------------------------------------------
    // Hidden field to keep track of the incoming command
    //----------------------------------------------------------------------
    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    /**
     * Struts calls reset before populating the form, so unchecked checkboxes, which send no
     * parameter, end up false instead of keeping the last value; the other flags and maps are not
     * reset here.
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        setGroups(false);
        setUsers(false);
    }

    /**
     * Overridden validation method
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        // Always returns an empty error set, so every submission passes validation.
        ActionErrors errors = new ActionErrors();
        return errors;
    }

    public boolean isInitialized() {
        return initialized;
    }

    // set the flag to indicate we have initialized.
    public void setInitialized(boolean b) {
        initialized = b;
    }

    public boolean isIncludeUser() {
        return includeUser;
    }

    public void setIncludeUser(boolean b) {
        this.includeUser = b;
    }

    public boolean isIncludeRoles() {
        return includeRoles;
    }

    public void setIncludeRoles(boolean b) {
        includeRoles = b;
    }

    public boolean isIgnoreGroups() {
        return ignoreGroups;
    }

    public void setIgnoreGroups(boolean ignoreGroups) {
        this.ignoreGroups = ignoreGroups;
    }

    public boolean isUseRadioBoxes() {
        return useRadioBoxes;
    }

    public void setUseRadioBoxes(boolean useRadioBoxes) {
        this.useRadioBoxes = useRadioBoxes;
    }
    public String getSearchSelected() {
        return searchSelected;
    }
    public void setSearchSelected(String selected) {
        searchSelected = selected;
    }

    /**
     * Each map keeps its entries across requests until its reset method is called.
     */
    public void resetOriginalMap(){
        originalMap.clear();
    }

    public void resetDisplayMap(){
        displayMap.clear();
    }

    public void resetCummulativeMap(){
        cummulativeMap.clear();
    }

    /**
     * A duplicate key replaces the earlier text.
     */
    public void putIntoOriginalMap(String selected, String seletedText){
        originalMap.put(selected, seletedText);
    }

    public void putIntoDisplayMap(String selected, DisplaySubscriber sub){
        displayMap.put(selected, sub);
    }

    public void putIntoCummulativeMap(String selected, String selectedText){
        cummulativeMap.put(selected, selectedText);
    }
    /**
     * Removing a key that is not present does nothing.
     */
    public void removeFromCummulativeMap(String selected){
        cummulativeMap.remove(selected);
    }

    /**
     * A key whose stored value is null counts as not found, the same as an absent key.
     */
    public boolean isFoundInOriginalMap(String selected){
        return originalMap.get(selected) != null;
    }

    public boolean isFoundInDisplayMap(String selected){
        return displayMap.get(selected) != null;
    }

    public boolean isFoundInCummulativedMap(String selected){
        return cummulativeMap.get(selected) != null;
    }

    // display logic for subscriber
    public DisplaySubscriber getFromDisplayMap(String selected){
        // Returns null when the key is absent.
        return (DisplaySubscriber)displayMap.get(selected);
    }

    /**
     * Returns the live map, so changes made by the caller change this form.
     */
    public HashMap getDisplayMap(){
        return displayMap;
    }

    public HashMap getCummulativeMap(){
        return cummulativeMap;
    }
}
