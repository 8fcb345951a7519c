package com.EvdeRix.calendarstatusbase.Containers;

/**
 * Text style settings for each layout element, plus the flags that decide how today's style and
 * bullet colors apply. A copy never shares ElementStyleAttributes objects with its source.
 */
public class UserLayoutStyleOptions {
    /**
     * These fields are public, so code can replace or mutate them without the clone the setters
     * make. The getters hand out these same live objects. The setters store rhs.clone(), so later
     * edits to the passed object do not show here, and a null rhs throws.
     */
    public ElementStyleAttributes titleAttributes;
    public ElementStyleAttributes dateAttributes;
    public ElementStyleAttributes timeAttributes;
    public ElementStyleAttributes locationAttributes;
    public ElementStyleAttributes descriptionAttributes;
    public ElementStyleAttributes todaySpecialAttributes;

    /**
     * These flags are public and have no guards. isSpecialToday and setIsSpecialToday read and
     * write mIsSpecialTodayChecked.
     */
    public boolean mIsSpecialTodayChecked;
    public boolean mUseBulletColorForAllElements;
    public boolean mIsApplyTodayStyleToAllElements;
    public boolean mUseEventColorForBullet;

    /**
     * Constructor for init default values.
     */
    public UserLayoutStyleOptions( boolean specialTodayStyle, boolean allColorsAsBullet, boolean useEventColorForBullet, boolean isApplyTodayStyleToAllElements ) {
        // Every element starts with fresh default attributes. The getters therefore return
        // non-null objects unless a public field is later set to null directly.
        this.titleAttributes = new ElementStyleAttributes();
        this.dateAttributes = new ElementStyleAttributes();
        this.timeAttributes = new ElementStyleAttributes();
        this.locationAttributes = new ElementStyleAttributes();
        this.descriptionAttributes = new ElementStyleAttributes();
        this.todaySpecialAttributes = new ElementStyleAttributes();

        // Arguments arrive as specialTodayStyle, allColorsAsBullet, useEventColorForBullet,
        // isApplyTodayStyleToAllElements. The field order differs, so match callers to the
        // parameter list.
        this.mIsSpecialTodayChecked = specialTodayStyle;
        this.mUseBulletColorForAllElements = allColorsAsBullet;
        this.mUseEventColorForBullet = useEventColorForBullet;
        this.mIsApplyTodayStyleToAllElements = isApplyTodayStyleToAllElements;
    }

    /**
     * Do a deep copy - Like Copy CTOR on C++.
     */
    public UserLayoutStyleOptions( UserLayoutStyleOptions rhs ) {
        // Each attribute object is rebuilt through its own copy constructor, so the copy and rhs
        // hold distinct objects. rhs and all six of its attributes must be non-null.
        this.titleAttributes = new ElementStyleAttributes(rhs.titleAttributes);
        this.dateAttributes = new ElementStyleAttributes(rhs.dateAttributes);
        this.timeAttributes = new ElementStyleAttributes(rhs.timeAttributes);
        this.locationAttributes = new ElementStyleAttributes(rhs.locationAttributes);
        this.descriptionAttributes = new ElementStyleAttributes(rhs.descriptionAttributes);
        this.todaySpecialAttributes = new ElementStyleAttributes(rhs.todaySpecialAttributes);

        this.mIsSpecialTodayChecked = rhs.mIsSpecialTodayChecked;
        this.mUseBulletColorForAllElements = rhs.mUseBulletColorForAllElements;
        this.mUseEventColorForBullet = rhs.mUseEventColorForBullet;
        this.mIsApplyTodayStyleToAllElements = rhs.mIsApplyTodayStyleToAllElements;
    }

    /**
     * Clone the object and return copy of it.
     * @return UserLayoutStyleOptions copy.
     */
    @Override
    public UserLayoutStyleOptions clone() {
        // Goes through the copy constructor rather than Object.clone, so no Cloneable is needed
        // and the attribute objects are rebuilt.
        return new UserLayoutStyleOptions(this);
    }

    /**
     * Setter for titleAttributes member.
     * @param rhs object to set from.
     */
    public void setTitleAttributes( ElementStyleAttributes rhs ) { this.titleAttributes = rhs.clone(); }

    /**
     * Getter to titleAttributes.
     * @return ElementStyleAttributes member.
     */
    public ElementStyleAttributes getTitleAttributes() { return this.titleAttributes; }

    /**
     * Setter for dateAttributes member.
     * @param rhs object to copy from.
     */
    public void setDateAttributes( ElementStyleAttributes rhs ) { this.dateAttributes = rhs.clone(); }

    /**
     * Getter to dateAttributes.
     * @return ElementStyleAttributes member.
     */
    public ElementStyleAttributes getDateAttributes() { return this.dateAttributes; }

    /**
     * Setter for timeAttributes member.
     * @param rhs object to copy from.
     */
    public void setTimeAttributes( ElementStyleAttributes rhs ) { this.timeAttributes = rhs.clone(); }

    /**
     * Getter for timeAttributes member.
     * @return ElementStyleAttributes member.
     */
    public ElementStyleAttributes getTimeAttributes() { return this.timeAttributes; }

    /**
     * Setter for locationAttributes member.
     * @param rhs object to copy from.
     */
    public void setLocationAttributes( ElementStyleAttributes rhs ) { this.locationAttributes = rhs.clone(); }

    /**
     * Getter for locationAttributes member.
     * @return ElementStyleAttributes member.
     */
    public ElementStyleAttributes getLocationAttributes() { return this.locationAttributes; }

    /**
     * Setter for descriptionAttributes member.
     * @param rhs object to copy from.
     */
    public void setDesriptionAttributes( ElementStyleAttributes rhs ) { this.descriptionAttributes = rhs.clone(); }

    /**
     * Getter for descriptionAttributes member.
     * @return ElementStyleAttributes member.
     */
    public ElementStyleAttributes getDescriptionAttributes() { return this.descriptionAttributes; }

    /**
     * Setter for todaySpecialAttributes member.
     * @param rhs object to copy from.
     */
    public void setTodaySpecialAttributes( ElementStyleAttributes rhs ) { this.todaySpecialAttributes = rhs.clone(); }

    /**
     * Getter for todaySpecialAttributes member.
     * @return ElementStyleAttributes member.
     */
    public ElementStyleAttributes getTodaySpecialAttributes() { return this.todaySpecialAttributes; }

    /**
     * Return if the special attributes is valid or not.
     * @return true/false.
     */
    public boolean isSpecialToday() { return this.mIsSpecialTodayChecked; }

    /**
     * Set the IsSpecialToday member.
     * @param isSpecialToday true/false.
     */
    public void setIsSpecialToday(boolean isSpecialToday) { this.mIsSpecialTodayChecked = isSpecialToday; }

    /**
     * Return if the all layout elements should use the bullet color or not.
     * @return true/false.
     */
    public boolean isColorAllElementsAsBullet() { return this.mUseBulletColorForAllElements; }

    /**
     * Set mUseBulletColorForAllElements member.
     * @param isUseBulletColorForAllElements true/false.
     */
    public void setIsUseBulletColorForAllElements(boolean isUseBulletColorForAllElements) {this.mUseBulletColorForAllElements = isUseBulletColorForAllElements; }

    /**
     * Getter for mUseEventColorForBullet member.
     * Determine if the event color is used on the bullet.
     * @return true/false.
     */
    public boolean isUseEventColorForBullet() { return this.mUseEventColorForBullet; }

    /**
     * Setter for mUseEventColorForBullet member.
     * @param isUseEventColorForBullet true/false.
     */
    public void setIsUseEventColorForBullet(boolean isUseEventColorForBullet) { this.mUseEventColorForBullet = isUseEventColorForBullet; }

    /**
     *  Getter for mIsApplyTodayStyleToAllElements member.
     *  Determine if today style should be applied to all elements or not.
     * @return true/false
     */
    public boolean isApplySpecialTodayToAllElements() {return this.mIsApplyTodayStyleToAllElements;}

    /**
     * Setter for mIsApplyTodayStyleToAllElements member.
     * true if we should apply today style to all elements.
     * @param isApplySpecialTodayToAllElements true /false
     */
    public void setIsApplySpecialTodayToAllElements( boolean isApplySpecialTodayToAllElements) {this.mIsApplyTodayStyleToAllElements = isApplySpecialTodayToAllElements;}
}
