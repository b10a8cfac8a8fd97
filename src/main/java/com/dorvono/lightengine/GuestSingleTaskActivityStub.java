/*
 * Declares 576 public static nested subclasses of GuestSingleTaskActivityStub, which itself
 * extends GuestActivityStub and adds no fields or methods. They are grouped under slot comments
 * running from 63 down to 0. Each slot holds one PNEntry class and eight classes PNA0 through
 * PNA7. No nested class has a body, so all state and behavior comes from GuestActivityStub through
 * the outer class, and the 576 differ only in name and class identity. No method, shared state or
 * call order is defined here.
 */
package com.dorvono.lightengine;

/**
 * Apart from its nested classes this class has an empty body and declares no constructor, so it
 * gets the implicit public no-argument constructor, which only calls GuestActivityStub's
 * no-argument constructor. Because it is neither abstract nor final, it can be instantiated
 * directly as well as subclassed. Every nested class below extends it, so an instanceof test
 * against this type or GuestActivityStub is true for all of them.
 */
public class GuestSingleTaskActivityStub extends GuestActivityStub {
    // Slot 63
    public static class P63Entry extends GuestSingleTaskActivityStub {}
    /**
     * Slot 63 opens the file and is the highest slot number, and slots then descend one per group
     * to 0. Declaration order means nothing to Java, so reordering the groups changes nothing at
     * run time.
     */
    public static class P63A0 extends GuestSingleTaskActivityStub {}
    public static class P63A1 extends GuestSingleTaskActivityStub {}
    public static class P63A2 extends GuestSingleTaskActivityStub {}
    public static class P63A3 extends GuestSingleTaskActivityStub {}
    public static class P63A4 extends GuestSingleTaskActivityStub {}
    public static class P63A5 extends GuestSingleTaskActivityStub {}
    public static class P63A6 extends GuestSingleTaskActivityStub {}
    public static class P63A7 extends GuestSingleTaskActivityStub {}
    // Slot 62
    public static class P62Entry extends GuestSingleTaskActivityStub {}
    /**
     * Constructing P62A0 runs the implicit constructor chain: its own implicit constructor calls
     * the outer class's, which calls GuestActivityStub's no-argument one. No step here adds work.
     */
    public static class P62A0 extends GuestSingleTaskActivityStub {}
    public static class P62A1 extends GuestSingleTaskActivityStub {}
    public static class P62A2 extends GuestSingleTaskActivityStub {}
    public static class P62A3 extends GuestSingleTaskActivityStub {}
    public static class P62A4 extends GuestSingleTaskActivityStub {}
    public static class P62A5 extends GuestSingleTaskActivityStub {}
    public static class P62A6 extends GuestSingleTaskActivityStub {}
    public static class P62A7 extends GuestSingleTaskActivityStub {}
    // Slot 61
    public static class P61Entry extends GuestSingleTaskActivityStub {}
    /**
     * Being static, P61A0 holds no hidden reference to a GuestSingleTaskActivityStub instance. So
     * new GuestSingleTaskActivityStub.P61A0() works from any code without an enclosing object.
     */
    public static class P61A0 extends GuestSingleTaskActivityStub {}
    public static class P61A1 extends GuestSingleTaskActivityStub {}
    public static class P61A2 extends GuestSingleTaskActivityStub {}
    public static class P61A3 extends GuestSingleTaskActivityStub {}
    public static class P61A4 extends GuestSingleTaskActivityStub {}
    public static class P61A5 extends GuestSingleTaskActivityStub {}
    public static class P61A6 extends GuestSingleTaskActivityStub {}
    public static class P61A7 extends GuestSingleTaskActivityStub {}
    // Slot 60
    public static class P60Entry extends GuestSingleTaskActivityStub {}
    /**
     * Outside this file P60A0 is written GuestSingleTaskActivityStub.P60A0. Its binary name, which
     * Class.getName returns and Class.forName expects, uses a dollar sign:
     * com.dorvono.lightengine.GuestSingleTaskActivityStub$P60A0.
     */
    public static class P60A0 extends GuestSingleTaskActivityStub {}
    public static class P60A1 extends GuestSingleTaskActivityStub {}
    public static class P60A2 extends GuestSingleTaskActivityStub {}
    public static class P60A3 extends GuestSingleTaskActivityStub {}
    public static class P60A4 extends GuestSingleTaskActivityStub {}
    public static class P60A5 extends GuestSingleTaskActivityStub {}
    public static class P60A6 extends GuestSingleTaskActivityStub {}
    public static class P60A7 extends GuestSingleTaskActivityStub {}
    // Slot 59
    public static class P59Entry extends GuestSingleTaskActivityStub {}
    /**
     * For P59A0 both getSuperclass() and getEnclosingClass() return GuestSingleTaskActivityStub,
     * since each class here is nested in and derived from the same type. Walking either relation
     * reaches the same class.
     */
    public static class P59A0 extends GuestSingleTaskActivityStub {}
    public static class P59A1 extends GuestSingleTaskActivityStub {}
    public static class P59A2 extends GuestSingleTaskActivityStub {}
    public static class P59A3 extends GuestSingleTaskActivityStub {}
    public static class P59A4 extends GuestSingleTaskActivityStub {}
    public static class P59A5 extends GuestSingleTaskActivityStub {}
    public static class P59A6 extends GuestSingleTaskActivityStub {}
    public static class P59A7 extends GuestSingleTaskActivityStub {}
    // Slot 58
    public static class P58Entry extends GuestSingleTaskActivityStub {}
    /**
     * Class.getSimpleName() on P58A0 returns "P58A0", without the outer class or package. Building
     * the text from slot 58 and index 0 as "P" + 58 + "A" + 0 gives the same string.
     */
    public static class P58A0 extends GuestSingleTaskActivityStub {}
    public static class P58A1 extends GuestSingleTaskActivityStub {}
    public static class P58A2 extends GuestSingleTaskActivityStub {}
    public static class P58A3 extends GuestSingleTaskActivityStub {}
    public static class P58A4 extends GuestSingleTaskActivityStub {}
    public static class P58A5 extends GuestSingleTaskActivityStub {}
    public static class P58A6 extends GuestSingleTaskActivityStub {}
    public static class P58A7 extends GuestSingleTaskActivityStub {}
    // Slot 57
    public static class P57Entry extends GuestSingleTaskActivityStub {}
    /**
     * P57A0.class and P57A1.class are distinct Class objects even though neither adds a member. A
     * map keyed by class keeps separate entries for them, and equals between them is false.
     */
    public static class P57A0 extends GuestSingleTaskActivityStub {}
    public static class P57A1 extends GuestSingleTaskActivityStub {}
    public static class P57A2 extends GuestSingleTaskActivityStub {}
    public static class P57A3 extends GuestSingleTaskActivityStub {}
    public static class P57A4 extends GuestSingleTaskActivityStub {}
    public static class P57A5 extends GuestSingleTaskActivityStub {}
    public static class P57A6 extends GuestSingleTaskActivityStub {}
    public static class P57A7 extends GuestSingleTaskActivityStub {}
    // Slot 56
    public static class P56Entry extends GuestSingleTaskActivityStub {}
    /**
     * Slot 56 is the eighth group in the file. That is 63 minus 56, or 7 groups before it, which
     * at nine classes each puts 63 nested classes ahead of P56Entry.
     */
    public static class P56A0 extends GuestSingleTaskActivityStub {}
    public static class P56A1 extends GuestSingleTaskActivityStub {}
    public static class P56A2 extends GuestSingleTaskActivityStub {}
    public static class P56A3 extends GuestSingleTaskActivityStub {}
    public static class P56A4 extends GuestSingleTaskActivityStub {}
    public static class P56A5 extends GuestSingleTaskActivityStub {}
    public static class P56A6 extends GuestSingleTaskActivityStub {}
    public static class P56A7 extends GuestSingleTaskActivityStub {}
    // Slot 55
    public static class P55Entry extends GuestSingleTaskActivityStub {}
    /**
     * The implicit constructor of P55A0 is public because the class is public. Reflective creation
     * through getDeclaredConstructor().newInstance() therefore needs no setAccessible call.
     */
    public static class P55A0 extends GuestSingleTaskActivityStub {}
    public static class P55A1 extends GuestSingleTaskActivityStub {}
    public static class P55A2 extends GuestSingleTaskActivityStub {}
    public static class P55A3 extends GuestSingleTaskActivityStub {}
    public static class P55A4 extends GuestSingleTaskActivityStub {}
    public static class P55A5 extends GuestSingleTaskActivityStub {}
    public static class P55A6 extends GuestSingleTaskActivityStub {}
    public static class P55A7 extends GuestSingleTaskActivityStub {}
    // Slot 54
    public static class P54Entry extends GuestSingleTaskActivityStub {}
    /**
     * P54A0 through P54A7 are not final, so code elsewhere could subclass any of them. Nothing
     * here does, and each stays a direct subclass of GuestSingleTaskActivityStub.
     */
    public static class P54A0 extends GuestSingleTaskActivityStub {}
    public static class P54A1 extends GuestSingleTaskActivityStub {}
    public static class P54A2 extends GuestSingleTaskActivityStub {}
    public static class P54A3 extends GuestSingleTaskActivityStub {}
    public static class P54A4 extends GuestSingleTaskActivityStub {}
    public static class P54A5 extends GuestSingleTaskActivityStub {}
    public static class P54A6 extends GuestSingleTaskActivityStub {}
    public static class P54A7 extends GuestSingleTaskActivityStub {}
    // Slot 53
    public static class P53Entry extends GuestSingleTaskActivityStub {}
    /**
     * Any field or method added to the outer class reaches P53A0 and every other nested class at
     * once, because each inherits from it directly. A member added to P53A0 alone would make it
     * differ from the other 575.
     */
    public static class P53A0 extends GuestSingleTaskActivityStub {}
    public static class P53A1 extends GuestSingleTaskActivityStub {}
    public static class P53A2 extends GuestSingleTaskActivityStub {}
    public static class P53A3 extends GuestSingleTaskActivityStub {}
    public static class P53A4 extends GuestSingleTaskActivityStub {}
    public static class P53A5 extends GuestSingleTaskActivityStub {}
    public static class P53A6 extends GuestSingleTaskActivityStub {}
    public static class P53A7 extends GuestSingleTaskActivityStub {}
    // Slot 52
    public static class P52Entry extends GuestSingleTaskActivityStub {}
    /**
     * Names in slot 52 share the prefix "P52". The shorter prefix "P5" matches slot 5 and also
     * slots 50 through 59, so a prefix test must include the letter after the digits, as in "P5A"
     * or "P5Entry".
     */
    public static class P52A0 extends GuestSingleTaskActivityStub {}
    public static class P52A1 extends GuestSingleTaskActivityStub {}
    public static class P52A2 extends GuestSingleTaskActivityStub {}
    public static class P52A3 extends GuestSingleTaskActivityStub {}
    public static class P52A4 extends GuestSingleTaskActivityStub {}
    public static class P52A5 extends GuestSingleTaskActivityStub {}
    public static class P52A6 extends GuestSingleTaskActivityStub {}
    public static class P52A7 extends GuestSingleTaskActivityStub {}
    // Slot 51
    public static class P51Entry extends GuestSingleTaskActivityStub {}
    /**
     * Java requires member type names in one class to be unique. Declaring a second P51A0, for
     * instance by repeating slot 51, is a compile error rather than a silent replacement.
     */
    public static class P51A0 extends GuestSingleTaskActivityStub {}
    public static class P51A1 extends GuestSingleTaskActivityStub {}
    public static class P51A2 extends GuestSingleTaskActivityStub {}
    public static class P51A3 extends GuestSingleTaskActivityStub {}
    public static class P51A4 extends GuestSingleTaskActivityStub {}
    public static class P51A5 extends GuestSingleTaskActivityStub {}
    public static class P51A6 extends GuestSingleTaskActivityStub {}
    public static class P51A7 extends GuestSingleTaskActivityStub {}
    // Slot 50
    public static class P50Entry extends GuestSingleTaskActivityStub {}
    /**
     * P50A0 is declared after P51A7 and before P49Entry, but only its layout ties it to the slot
     * 50 comment. The digits in its name are the only slot marker the class itself carries.
     */
    public static class P50A0 extends GuestSingleTaskActivityStub {}
    public static class P50A1 extends GuestSingleTaskActivityStub {}
    public static class P50A2 extends GuestSingleTaskActivityStub {}
    public static class P50A3 extends GuestSingleTaskActivityStub {}
    public static class P50A4 extends GuestSingleTaskActivityStub {}
    public static class P50A5 extends GuestSingleTaskActivityStub {}
    public static class P50A6 extends GuestSingleTaskActivityStub {}
    public static class P50A7 extends GuestSingleTaskActivityStub {}
    // Slot 49
    public static class P49Entry extends GuestSingleTaskActivityStub {}
    /**
     * Counting from the top, slot 49 is group 15 (64 minus 49). Its P49A0 is nested class 14 × 9 +
     * 2 = 128 in declaration order.
     */
    public static class P49A0 extends GuestSingleTaskActivityStub {}
    public static class P49A1 extends GuestSingleTaskActivityStub {}
    public static class P49A2 extends GuestSingleTaskActivityStub {}
    public static class P49A3 extends GuestSingleTaskActivityStub {}
    public static class P49A4 extends GuestSingleTaskActivityStub {}
    public static class P49A5 extends GuestSingleTaskActivityStub {}
    public static class P49A6 extends GuestSingleTaskActivityStub {}
    public static class P49A7 extends GuestSingleTaskActivityStub {}
    // Slot 48
    public static class P48Entry extends GuestSingleTaskActivityStub {}
    /**
     * The eight indexed classes per slot give 64 × 8 = 512 A-classes in all, and the 64 Entry
     * classes bring the total to 576. Slot 48 contributes P48Entry plus P48A0 to P48A7 to that
     * count.
     */
    public static class P48A0 extends GuestSingleTaskActivityStub {}
    public static class P48A1 extends GuestSingleTaskActivityStub {}
    public static class P48A2 extends GuestSingleTaskActivityStub {}
    public static class P48A3 extends GuestSingleTaskActivityStub {}
    public static class P48A4 extends GuestSingleTaskActivityStub {}
    public static class P48A5 extends GuestSingleTaskActivityStub {}
    public static class P48A6 extends GuestSingleTaskActivityStub {}
    public static class P48A7 extends GuestSingleTaskActivityStub {}
    // Slot 47
    public static class P47Entry extends GuestSingleTaskActivityStub {}
    /**
     * Inside this file, including the outer class's own code, P47A0 can be written unqualified
     * because it is a member type. Elsewhere, an import of GuestSingleTaskActivityStub.P47A0 gives
     * the same short form.
     */
    public static class P47A0 extends GuestSingleTaskActivityStub {}
    public static class P47A1 extends GuestSingleTaskActivityStub {}
    public static class P47A2 extends GuestSingleTaskActivityStub {}
    public static class P47A3 extends GuestSingleTaskActivityStub {}
    public static class P47A4 extends GuestSingleTaskActivityStub {}
    public static class P47A5 extends GuestSingleTaskActivityStub {}
    public static class P47A6 extends GuestSingleTaskActivityStub {}
    public static class P47A7 extends GuestSingleTaskActivityStub {}
    // Slot 46
    public static class P46Entry extends GuestSingleTaskActivityStub {}
    /**
     * instanceof GuestSingleTaskActivityStub is true both for a P46A0 object and for a plain
     * outer-class object, so that test alone cannot tell them apart. Comparing getClass() against
     * P46A0.class can.
     */
    public static class P46A0 extends GuestSingleTaskActivityStub {}
    public static class P46A1 extends GuestSingleTaskActivityStub {}
    public static class P46A2 extends GuestSingleTaskActivityStub {}
    public static class P46A3 extends GuestSingleTaskActivityStub {}
    public static class P46A4 extends GuestSingleTaskActivityStub {}
    public static class P46A5 extends GuestSingleTaskActivityStub {}
    public static class P46A6 extends GuestSingleTaskActivityStub {}
    public static class P46A7 extends GuestSingleTaskActivityStub {}
    // Slot 45
    public static class P45Entry extends GuestSingleTaskActivityStub {}
    /**
     * Indexes stop at 7, so P45A8 does not exist. A name built with an index of 8 or more, or with
     * a slot above 63 such as P64A0, names no class declared here.
     */
    public static class P45A0 extends GuestSingleTaskActivityStub {}
    public static class P45A1 extends GuestSingleTaskActivityStub {}
    public static class P45A2 extends GuestSingleTaskActivityStub {}
    public static class P45A3 extends GuestSingleTaskActivityStub {}
    public static class P45A4 extends GuestSingleTaskActivityStub {}
    public static class P45A5 extends GuestSingleTaskActivityStub {}
    public static class P45A6 extends GuestSingleTaskActivityStub {}
    public static class P45A7 extends GuestSingleTaskActivityStub {}
    // Slot 44
    public static class P44Entry extends GuestSingleTaskActivityStub {}
    /**
     * P44A0's superclass chain is P44A0, then GuestSingleTaskActivityStub, then GuestActivityStub.
     * Calling getSuperclass() twice from P44A0 returns GuestActivityStub.
     */
    public static class P44A0 extends GuestSingleTaskActivityStub {}
    public static class P44A1 extends GuestSingleTaskActivityStub {}
    public static class P44A2 extends GuestSingleTaskActivityStub {}
    public static class P44A3 extends GuestSingleTaskActivityStub {}
    public static class P44A4 extends GuestSingleTaskActivityStub {}
    public static class P44A5 extends GuestSingleTaskActivityStub {}
    public static class P44A6 extends GuestSingleTaskActivityStub {}
    public static class P44A7 extends GuestSingleTaskActivityStub {}
    // Slot 43
    public static class P43Entry extends GuestSingleTaskActivityStub {}
    /**
     * The Entry class carries no index digit, so of slot 43's nine names only P43A0 to P43A7 end
     * in a number.
     */
    public static class P43A0 extends GuestSingleTaskActivityStub {}
    public static class P43A1 extends GuestSingleTaskActivityStub {}
    public static class P43A2 extends GuestSingleTaskActivityStub {}
    public static class P43A3 extends GuestSingleTaskActivityStub {}
    public static class P43A4 extends GuestSingleTaskActivityStub {}
    public static class P43A5 extends GuestSingleTaskActivityStub {}
    public static class P43A6 extends GuestSingleTaskActivityStub {}
    public static class P43A7 extends GuestSingleTaskActivityStub {}
    // Slot 42
    public static class P42Entry extends GuestSingleTaskActivityStub {}
    /**
     * Creating the first P42A0 first initializes GuestActivityStub, then
     * GuestSingleTaskActivityStub, then P42A0 itself, because Java initializes superclasses before
     * a subclass.
     */
    public static class P42A0 extends GuestSingleTaskActivityStub {}
    public static class P42A1 extends GuestSingleTaskActivityStub {}
    public static class P42A2 extends GuestSingleTaskActivityStub {}
    public static class P42A3 extends GuestSingleTaskActivityStub {}
    public static class P42A4 extends GuestSingleTaskActivityStub {}
    public static class P42A5 extends GuestSingleTaskActivityStub {}
    public static class P42A6 extends GuestSingleTaskActivityStub {}
    public static class P42A7 extends GuestSingleTaskActivityStub {}
    // Slot 41
    public static class P41Entry extends GuestSingleTaskActivityStub {}
    /**
     * Slot 41's indexed names, P41A0 to P41A7, are five characters long, and P41Entry is eight.
     * For slots 0 to 9 each of these is one character shorter.
     */
    public static class P41A0 extends GuestSingleTaskActivityStub {}
    public static class P41A1 extends GuestSingleTaskActivityStub {}
    public static class P41A2 extends GuestSingleTaskActivityStub {}
    public static class P41A3 extends GuestSingleTaskActivityStub {}
    public static class P41A4 extends GuestSingleTaskActivityStub {}
    public static class P41A5 extends GuestSingleTaskActivityStub {}
    public static class P41A6 extends GuestSingleTaskActivityStub {}
    public static class P41A7 extends GuestSingleTaskActivityStub {}
    // Slot 40
    public static class P40Entry extends GuestSingleTaskActivityStub {}
    /**
     * Splitting a name at the letter after the digits recovers the slot and index. For example,
     * P40A3 gives 40 and 3, and P40Entry gives 40 with no index.
     */
    public static class P40A0 extends GuestSingleTaskActivityStub {}
    public static class P40A1 extends GuestSingleTaskActivityStub {}
    public static class P40A2 extends GuestSingleTaskActivityStub {}
    public static class P40A3 extends GuestSingleTaskActivityStub {}
    public static class P40A4 extends GuestSingleTaskActivityStub {}
    public static class P40A5 extends GuestSingleTaskActivityStub {}
    public static class P40A6 extends GuestSingleTaskActivityStub {}
    public static class P40A7 extends GuestSingleTaskActivityStub {}
    // Slot 39
    public static class P39Entry extends GuestSingleTaskActivityStub {}
    /**
     * Dropping slot 39's classes would leave 38 and 40 with nothing between them. Nothing in this
     * file checks that slots 0 to 63 are unbroken, so such a gap would still compile.
     */
    public static class P39A0 extends GuestSingleTaskActivityStub {}
    public static class P39A1 extends GuestSingleTaskActivityStub {}
    public static class P39A2 extends GuestSingleTaskActivityStub {}
    public static class P39A3 extends GuestSingleTaskActivityStub {}
    public static class P39A4 extends GuestSingleTaskActivityStub {}
    public static class P39A5 extends GuestSingleTaskActivityStub {}
    public static class P39A6 extends GuestSingleTaskActivityStub {}
    public static class P39A7 extends GuestSingleTaskActivityStub {}
    // Slot 38
    public static class P38Entry extends GuestSingleTaskActivityStub {}
    /**
     * P38A0 has only the implicit constructor and cannot take arguments. Constructors are never
     * inherited, so a constructor with parameters added to GuestActivityStub would not appear on
     * it.
     */
    public static class P38A0 extends GuestSingleTaskActivityStub {}
    public static class P38A1 extends GuestSingleTaskActivityStub {}
    public static class P38A2 extends GuestSingleTaskActivityStub {}
    public static class P38A3 extends GuestSingleTaskActivityStub {}
    public static class P38A4 extends GuestSingleTaskActivityStub {}
    public static class P38A5 extends GuestSingleTaskActivityStub {}
    public static class P38A6 extends GuestSingleTaskActivityStub {}
    public static class P38A7 extends GuestSingleTaskActivityStub {}
    // Slot 37
    public static class P37Entry extends GuestSingleTaskActivityStub {}
    /**
     * The implicit super() call in P37A0 and each sibling depends on the outer class keeping a
     * no-argument constructor. If that constructor were replaced by one with parameters, all 576
     * would fail to compile.
     */
    public static class P37A0 extends GuestSingleTaskActivityStub {}
    public static class P37A1 extends GuestSingleTaskActivityStub {}
    public static class P37A2 extends GuestSingleTaskActivityStub {}
    public static class P37A3 extends GuestSingleTaskActivityStub {}
    public static class P37A4 extends GuestSingleTaskActivityStub {}
    public static class P37A5 extends GuestSingleTaskActivityStub {}
    public static class P37A6 extends GuestSingleTaskActivityStub {}
    public static class P37A7 extends GuestSingleTaskActivityStub {}
    // Slot 36
    public static class P36Entry extends GuestSingleTaskActivityStub {}
    /**
     * Slot 36 is group 28 of 64, so 27 × 9 = 243 nested classes come before P36Entry. After P36A7
     * come 576 − 252 = 324 more.
     */
    public static class P36A0 extends GuestSingleTaskActivityStub {}
    public static class P36A1 extends GuestSingleTaskActivityStub {}
    public static class P36A2 extends GuestSingleTaskActivityStub {}
    public static class P36A3 extends GuestSingleTaskActivityStub {}
    public static class P36A4 extends GuestSingleTaskActivityStub {}
    public static class P36A5 extends GuestSingleTaskActivityStub {}
    public static class P36A6 extends GuestSingleTaskActivityStub {}
    public static class P36A7 extends GuestSingleTaskActivityStub {}
    // Slot 35
    public static class P35Entry extends GuestSingleTaskActivityStub {}
    /**
     * A static member added to the outer class could be named through P35A0, since static members
     * are found through subclasses. It would still be a single copy shared with every sibling.
     */
    public static class P35A0 extends GuestSingleTaskActivityStub {}
    public static class P35A1 extends GuestSingleTaskActivityStub {}
    public static class P35A2 extends GuestSingleTaskActivityStub {}
    public static class P35A3 extends GuestSingleTaskActivityStub {}
    public static class P35A4 extends GuestSingleTaskActivityStub {}
    public static class P35A5 extends GuestSingleTaskActivityStub {}
    public static class P35A6 extends GuestSingleTaskActivityStub {}
    public static class P35A7 extends GuestSingleTaskActivityStub {}
    // Slot 34
    public static class P34Entry extends GuestSingleTaskActivityStub {}
    /**
     * Class.forName with the dotted text com.dorvono.lightengine.GuestSingleTaskActivityStub.P34A0
     * throws ClassNotFoundException. Only the dollar-sign form names a nested class at run time.
     */
    public static class P34A0 extends GuestSingleTaskActivityStub {}
    public static class P34A1 extends GuestSingleTaskActivityStub {}
    public static class P34A2 extends GuestSingleTaskActivityStub {}
    public static class P34A3 extends GuestSingleTaskActivityStub {}
    public static class P34A4 extends GuestSingleTaskActivityStub {}
    public static class P34A5 extends GuestSingleTaskActivityStub {}
    public static class P34A6 extends GuestSingleTaskActivityStub {}
    public static class P34A7 extends GuestSingleTaskActivityStub {}
    // Slot 33
    public static class P33Entry extends GuestSingleTaskActivityStub {}
    /**
     * getModifiers() on P33A0 reports public and static. Neither abstract nor final is set, which
     * matches the plain declaration.
     */
    public static class P33A0 extends GuestSingleTaskActivityStub {}
    public static class P33A1 extends GuestSingleTaskActivityStub {}
    public static class P33A2 extends GuestSingleTaskActivityStub {}
    public static class P33A3 extends GuestSingleTaskActivityStub {}
    public static class P33A4 extends GuestSingleTaskActivityStub {}
    public static class P33A5 extends GuestSingleTaskActivityStub {}
    public static class P33A6 extends GuestSingleTaskActivityStub {}
    public static class P33A7 extends GuestSingleTaskActivityStub {}
    // Slot 32
    public static class P32Entry extends GuestSingleTaskActivityStub {}
    /**
     * Slot 32 closes the upper half: the 32 slots from 63 down to 32 are declared through this
     * group, and 32 more, slots 31 to 0, follow.
     */
    public static class P32A0 extends GuestSingleTaskActivityStub {}
    public static class P32A1 extends GuestSingleTaskActivityStub {}
    public static class P32A2 extends GuestSingleTaskActivityStub {}
    public static class P32A3 extends GuestSingleTaskActivityStub {}
    public static class P32A4 extends GuestSingleTaskActivityStub {}
    public static class P32A5 extends GuestSingleTaskActivityStub {}
    public static class P32A6 extends GuestSingleTaskActivityStub {}
    public static class P32A7 extends GuestSingleTaskActivityStub {}
    // Slot 31
    public static class P31Entry extends GuestSingleTaskActivityStub {}
    /**
     * Slot 31 begins the lower half. The 32 groups before it put 32 × 9 = 288 nested classes ahead
     * of P31Entry.
     */
    public static class P31A0 extends GuestSingleTaskActivityStub {}
    public static class P31A1 extends GuestSingleTaskActivityStub {}
    public static class P31A2 extends GuestSingleTaskActivityStub {}
    public static class P31A3 extends GuestSingleTaskActivityStub {}
    public static class P31A4 extends GuestSingleTaskActivityStub {}
    public static class P31A5 extends GuestSingleTaskActivityStub {}
    public static class P31A6 extends GuestSingleTaskActivityStub {}
    public static class P31A7 extends GuestSingleTaskActivityStub {}
    // Slot 30
    public static class P30Entry extends GuestSingleTaskActivityStub {}
    /**
     * Methods such as equals, hashCode and toString reach P30A0 from GuestActivityStub or its
     * ancestors, since neither this class nor the outer one overrides them.
     */
    public static class P30A0 extends GuestSingleTaskActivityStub {}
    public static class P30A1 extends GuestSingleTaskActivityStub {}
    public static class P30A2 extends GuestSingleTaskActivityStub {}
    public static class P30A3 extends GuestSingleTaskActivityStub {}
    public static class P30A4 extends GuestSingleTaskActivityStub {}
    public static class P30A5 extends GuestSingleTaskActivityStub {}
    public static class P30A6 extends GuestSingleTaskActivityStub {}
    public static class P30A7 extends GuestSingleTaskActivityStub {}
    // Slot 29
    public static class P29Entry extends GuestSingleTaskActivityStub {}
    /**
     * Slot numbers in names have no leading zeros. Text such as "P029A0" names nothing; the class
     * is P29A0.
     */
    public static class P29A0 extends GuestSingleTaskActivityStub {}
    public static class P29A1 extends GuestSingleTaskActivityStub {}
    public static class P29A2 extends GuestSingleTaskActivityStub {}
    public static class P29A3 extends GuestSingleTaskActivityStub {}
    public static class P29A4 extends GuestSingleTaskActivityStub {}
    public static class P29A5 extends GuestSingleTaskActivityStub {}
    public static class P29A6 extends GuestSingleTaskActivityStub {}
    public static class P29A7 extends GuestSingleTaskActivityStub {}
    // Slot 28
    public static class P28Entry extends GuestSingleTaskActivityStub {}
    /**
     * Listing every class literal from P63Entry.class to P0A7.class takes 576 entries. P28A0.class
     * is entry 35 × 9 + 2 = 317 in the file's order.
     */
    public static class P28A0 extends GuestSingleTaskActivityStub {}
    public static class P28A1 extends GuestSingleTaskActivityStub {}
    public static class P28A2 extends GuestSingleTaskActivityStub {}
    public static class P28A3 extends GuestSingleTaskActivityStub {}
    public static class P28A4 extends GuestSingleTaskActivityStub {}
    public static class P28A5 extends GuestSingleTaskActivityStub {}
    public static class P28A6 extends GuestSingleTaskActivityStub {}
    public static class P28A7 extends GuestSingleTaskActivityStub {}
    // Slot 27
    public static class P27Entry extends GuestSingleTaskActivityStub {}
    /**
     * P27A0 adds no override, so whatever an instance does at run time is decided by inherited
     * code, exactly as for P27A1 to P27A7.
     */
    public static class P27A0 extends GuestSingleTaskActivityStub {}
    public static class P27A1 extends GuestSingleTaskActivityStub {}
    public static class P27A2 extends GuestSingleTaskActivityStub {}
    public static class P27A3 extends GuestSingleTaskActivityStub {}
    public static class P27A4 extends GuestSingleTaskActivityStub {}
    public static class P27A5 extends GuestSingleTaskActivityStub {}
    public static class P27A6 extends GuestSingleTaskActivityStub {}
    public static class P27A7 extends GuestSingleTaskActivityStub {}
    // Slot 26
    public static class P26Entry extends GuestSingleTaskActivityStub {}
    /**
     * P26A7 is followed directly by P25Entry. Groups are separated only by slot comments, not by
     * any code boundary.
     */
    public static class P26A0 extends GuestSingleTaskActivityStub {}
    public static class P26A1 extends GuestSingleTaskActivityStub {}
    public static class P26A2 extends GuestSingleTaskActivityStub {}
    public static class P26A3 extends GuestSingleTaskActivityStub {}
    public static class P26A4 extends GuestSingleTaskActivityStub {}
    public static class P26A5 extends GuestSingleTaskActivityStub {}
    public static class P26A6 extends GuestSingleTaskActivityStub {}
    public static class P26A7 extends GuestSingleTaskActivityStub {}
    // Slot 25
    public static class P25Entry extends GuestSingleTaskActivityStub {}
    /**
     * getDeclaredClasses() on the outer class returns 576 entries, P25A0 among them, because it
     * lists each member class declared here once.
     */
    public static class P25A0 extends GuestSingleTaskActivityStub {}
    public static class P25A1 extends GuestSingleTaskActivityStub {}
    public static class P25A2 extends GuestSingleTaskActivityStub {}
    public static class P25A3 extends GuestSingleTaskActivityStub {}
    public static class P25A4 extends GuestSingleTaskActivityStub {}
    public static class P25A5 extends GuestSingleTaskActivityStub {}
    public static class P25A6 extends GuestSingleTaskActivityStub {}
    public static class P25A7 extends GuestSingleTaskActivityStub {}
    // Slot 24
    public static class P24Entry extends GuestSingleTaskActivityStub {}
    /**
     * Renaming P24A0 changes its binary name. A string such as GuestSingleTaskActivityStub$P24A0
     * built elsewhere would then no longer resolve, while uses of the class literal would fail to
     * compile.
     */
    public static class P24A0 extends GuestSingleTaskActivityStub {}
    public static class P24A1 extends GuestSingleTaskActivityStub {}
    public static class P24A2 extends GuestSingleTaskActivityStub {}
    public static class P24A3 extends GuestSingleTaskActivityStub {}
    public static class P24A4 extends GuestSingleTaskActivityStub {}
    public static class P24A5 extends GuestSingleTaskActivityStub {}
    public static class P24A6 extends GuestSingleTaskActivityStub {}
    public static class P24A7 extends GuestSingleTaskActivityStub {}
    // Slot 23
    public static class P23Entry extends GuestSingleTaskActivityStub {}
    /**
     * Slot 23 is group 41 from the top. The 40 × 9 = 360 nested classes before it put P23Entry at
     * 361 and P23A7 at 369.
     */
    public static class P23A0 extends GuestSingleTaskActivityStub {}
    public static class P23A1 extends GuestSingleTaskActivityStub {}
    public static class P23A2 extends GuestSingleTaskActivityStub {}
    public static class P23A3 extends GuestSingleTaskActivityStub {}
    public static class P23A4 extends GuestSingleTaskActivityStub {}
    public static class P23A5 extends GuestSingleTaskActivityStub {}
    public static class P23A6 extends GuestSingleTaskActivityStub {}
    public static class P23A7 extends GuestSingleTaskActivityStub {}
    // Slot 22
    public static class P22Entry extends GuestSingleTaskActivityStub {}
    /**
     * An object of P22A0 can be assigned to a GuestActivityStub variable without a cast, since the
     * chain P22A0, GuestSingleTaskActivityStub, GuestActivityStub consists only of extends
     * clauses.
     */
    public static class P22A0 extends GuestSingleTaskActivityStub {}
    public static class P22A1 extends GuestSingleTaskActivityStub {}
    public static class P22A2 extends GuestSingleTaskActivityStub {}
    public static class P22A3 extends GuestSingleTaskActivityStub {}
    public static class P22A4 extends GuestSingleTaskActivityStub {}
    public static class P22A5 extends GuestSingleTaskActivityStub {}
    public static class P22A6 extends GuestSingleTaskActivityStub {}
    public static class P22A7 extends GuestSingleTaskActivityStub {}
    // Slot 21
    public static class P21Entry extends GuestSingleTaskActivityStub {}
    /**
     * The index needs a single digit because it never exceeds 7, while slot numbers take two
     * digits from 10 up. That is why P21A0 is one character longer than P1A0.
     */
    public static class P21A0 extends GuestSingleTaskActivityStub {}
    public static class P21A1 extends GuestSingleTaskActivityStub {}
    public static class P21A2 extends GuestSingleTaskActivityStub {}
    public static class P21A3 extends GuestSingleTaskActivityStub {}
    public static class P21A4 extends GuestSingleTaskActivityStub {}
    public static class P21A5 extends GuestSingleTaskActivityStub {}
    public static class P21A6 extends GuestSingleTaskActivityStub {}
    public static class P21A7 extends GuestSingleTaskActivityStub {}
    // Slot 20
    public static class P20Entry extends GuestSingleTaskActivityStub {}
    /**
     * For P20A0, getEnclosingClass() and getDeclaringClass() both return
     * GuestSingleTaskActivityStub. isMemberClass() is true, and isAnonymousClass() and
     * isLocalClass() are false.
     */
    public static class P20A0 extends GuestSingleTaskActivityStub {}
    public static class P20A1 extends GuestSingleTaskActivityStub {}
    public static class P20A2 extends GuestSingleTaskActivityStub {}
    public static class P20A3 extends GuestSingleTaskActivityStub {}
    public static class P20A4 extends GuestSingleTaskActivityStub {}
    public static class P20A5 extends GuestSingleTaskActivityStub {}
    public static class P20A6 extends GuestSingleTaskActivityStub {}
    public static class P20A7 extends GuestSingleTaskActivityStub {}
    // Slot 19
    public static class P19Entry extends GuestSingleTaskActivityStub {}
    /**
     * Slot 19 begins the last ten two-digit groups. After P10A7 the names drop to one digit, from
     * P9Entry onward.
     */
    public static class P19A0 extends GuestSingleTaskActivityStub {}
    public static class P19A1 extends GuestSingleTaskActivityStub {}
    public static class P19A2 extends GuestSingleTaskActivityStub {}
    public static class P19A3 extends GuestSingleTaskActivityStub {}
    public static class P19A4 extends GuestSingleTaskActivityStub {}
    public static class P19A5 extends GuestSingleTaskActivityStub {}
    public static class P19A6 extends GuestSingleTaskActivityStub {}
    public static class P19A7 extends GuestSingleTaskActivityStub {}
    // Slot 18
    public static class P18Entry extends GuestSingleTaskActivityStub {}
    /**
     * P18A0 and the outer class are members of one top-level class, so each can reach the other's
     * members, private ones included. The outer class can also create one with new P18A0().
     */
    public static class P18A0 extends GuestSingleTaskActivityStub {}
    public static class P18A1 extends GuestSingleTaskActivityStub {}
    public static class P18A2 extends GuestSingleTaskActivityStub {}
    public static class P18A3 extends GuestSingleTaskActivityStub {}
    public static class P18A4 extends GuestSingleTaskActivityStub {}
    public static class P18A5 extends GuestSingleTaskActivityStub {}
    public static class P18A6 extends GuestSingleTaskActivityStub {}
    public static class P18A7 extends GuestSingleTaskActivityStub {}
    // Slot 17
    public static class P17Entry extends GuestSingleTaskActivityStub {}
    /**
     * Slot 17 is group 47 from the top. The 46 × 9 = 414 classes before P17Entry make P17A0 class
     * 416.
     */
    public static class P17A0 extends GuestSingleTaskActivityStub {}
    public static class P17A1 extends GuestSingleTaskActivityStub {}
    public static class P17A2 extends GuestSingleTaskActivityStub {}
    public static class P17A3 extends GuestSingleTaskActivityStub {}
    public static class P17A4 extends GuestSingleTaskActivityStub {}
    public static class P17A5 extends GuestSingleTaskActivityStub {}
    public static class P17A6 extends GuestSingleTaskActivityStub {}
    public static class P17A7 extends GuestSingleTaskActivityStub {}
    // Slot 16
    public static class P16Entry extends GuestSingleTaskActivityStub {}
    /**
     * P18A0's sibling P16A0 reaches GuestActivityStub's behavior through one extra level, the
     * outer class, which adds nothing. Calls on it run the same code as on a plain
     * GuestSingleTaskActivityStub.
     */
    public static class P16A0 extends GuestSingleTaskActivityStub {}
    public static class P16A1 extends GuestSingleTaskActivityStub {}
    public static class P16A2 extends GuestSingleTaskActivityStub {}
    public static class P16A3 extends GuestSingleTaskActivityStub {}
    public static class P16A4 extends GuestSingleTaskActivityStub {}
    public static class P16A5 extends GuestSingleTaskActivityStub {}
    public static class P16A6 extends GuestSingleTaskActivityStub {}
    public static class P16A7 extends GuestSingleTaskActivityStub {}
    // Slot 15
    public static class P15Entry extends GuestSingleTaskActivityStub {}
    /**
     * Every slot ends with an A7 class, and no slot declares more or fewer than eight indexed
     * classes.
     */
    public static class P15A0 extends GuestSingleTaskActivityStub {}
    public static class P15A1 extends GuestSingleTaskActivityStub {}
    public static class P15A2 extends GuestSingleTaskActivityStub {}
    public static class P15A3 extends GuestSingleTaskActivityStub {}
    public static class P15A4 extends GuestSingleTaskActivityStub {}
    public static class P15A5 extends GuestSingleTaskActivityStub {}
    public static class P15A6 extends GuestSingleTaskActivityStub {}
    public static class P15A7 extends GuestSingleTaskActivityStub {}
    // Slot 14
    public static class P14Entry extends GuestSingleTaskActivityStub {}
    /**
     * Slot 14 lies 14 groups above the bottom. Below P14A7 come 14 × 9 = 126 nested classes, slots
     * 13 to 0.
     */
    public static class P14A0 extends GuestSingleTaskActivityStub {}
    public static class P14A1 extends GuestSingleTaskActivityStub {}
    public static class P14A2 extends GuestSingleTaskActivityStub {}
    public static class P14A3 extends GuestSingleTaskActivityStub {}
    public static class P14A4 extends GuestSingleTaskActivityStub {}
    public static class P14A5 extends GuestSingleTaskActivityStub {}
    public static class P14A6 extends GuestSingleTaskActivityStub {}
    public static class P14A7 extends GuestSingleTaskActivityStub {}
    // Slot 13
    public static class P13Entry extends GuestSingleTaskActivityStub {}
    /**
     * A variable of type Class<? extends GuestActivityStub> can hold P13A0.class, P13Entry.class
     * or the outer class itself, since all three meet that bound.
     */
    public static class P13A0 extends GuestSingleTaskActivityStub {}
    public static class P13A1 extends GuestSingleTaskActivityStub {}
    public static class P13A2 extends GuestSingleTaskActivityStub {}
    public static class P13A3 extends GuestSingleTaskActivityStub {}
    public static class P13A4 extends GuestSingleTaskActivityStub {}
    public static class P13A5 extends GuestSingleTaskActivityStub {}
    public static class P13A6 extends GuestSingleTaskActivityStub {}
    public static class P13A7 extends GuestSingleTaskActivityStub {}
    // Slot 12
    public static class P12Entry extends GuestSingleTaskActivityStub {}
    /**
     * P12A5 reads as P, 12, A, 5, meaning slot 12 and index 5. The class declared here reads as
     * slot 12, index 0.
     */
    public static class P12A0 extends GuestSingleTaskActivityStub {}
    public static class P12A1 extends GuestSingleTaskActivityStub {}
    public static class P12A2 extends GuestSingleTaskActivityStub {}
    public static class P12A3 extends GuestSingleTaskActivityStub {}
    public static class P12A4 extends GuestSingleTaskActivityStub {}
    public static class P12A5 extends GuestSingleTaskActivityStub {}
    public static class P12A6 extends GuestSingleTaskActivityStub {}
    public static class P12A7 extends GuestSingleTaskActivityStub {}
    // Slot 11
    public static class P11Entry extends GuestSingleTaskActivityStub {}
    /**
     * In slot 11 the digits repeat, as in P11A1 for index 1. The part before A is the slot and the
     * part after it is the index.
     */
    public static class P11A0 extends GuestSingleTaskActivityStub {}
    public static class P11A1 extends GuestSingleTaskActivityStub {}
    public static class P11A2 extends GuestSingleTaskActivityStub {}
    public static class P11A3 extends GuestSingleTaskActivityStub {}
    public static class P11A4 extends GuestSingleTaskActivityStub {}
    public static class P11A5 extends GuestSingleTaskActivityStub {}
    public static class P11A6 extends GuestSingleTaskActivityStub {}
    public static class P11A7 extends GuestSingleTaskActivityStub {}
    // Slot 10
    public static class P10Entry extends GuestSingleTaskActivityStub {}
    /**
     * Slot 10 is the lowest two-digit slot. Its names, such as P10A0, are one character longer
     * than P9A0 in the next group.
     */
    public static class P10A0 extends GuestSingleTaskActivityStub {}
    public static class P10A1 extends GuestSingleTaskActivityStub {}
    public static class P10A2 extends GuestSingleTaskActivityStub {}
    public static class P10A3 extends GuestSingleTaskActivityStub {}
    public static class P10A4 extends GuestSingleTaskActivityStub {}
    public static class P10A5 extends GuestSingleTaskActivityStub {}
    public static class P10A6 extends GuestSingleTaskActivityStub {}
    public static class P10A7 extends GuestSingleTaskActivityStub {}
    // Slot 9
    public static class P9Entry extends GuestSingleTaskActivityStub {}
    /**
     * From slot 9 down, slot numbers have one digit and P9A0 is four characters long. Reading a
     * fixed two characters after P would give "9A" here.
     */
    public static class P9A0 extends GuestSingleTaskActivityStub {}
    public static class P9A1 extends GuestSingleTaskActivityStub {}
    public static class P9A2 extends GuestSingleTaskActivityStub {}
    public static class P9A3 extends GuestSingleTaskActivityStub {}
    public static class P9A4 extends GuestSingleTaskActivityStub {}
    public static class P9A5 extends GuestSingleTaskActivityStub {}
    public static class P9A6 extends GuestSingleTaskActivityStub {}
    public static class P9A7 extends GuestSingleTaskActivityStub {}
    // Slot 8
    public static class P8Entry extends GuestSingleTaskActivityStub {}
    /**
     * Slot 8 is group 56 from the top, and eight groups, slots 7 to 0, follow it. P8A0 is nested
     * class 55 × 9 + 2 = 497.
     */
    public static class P8A0 extends GuestSingleTaskActivityStub {}
    public static class P8A1 extends GuestSingleTaskActivityStub {}
    public static class P8A2 extends GuestSingleTaskActivityStub {}
    public static class P8A3 extends GuestSingleTaskActivityStub {}
    public static class P8A4 extends GuestSingleTaskActivityStub {}
    public static class P8A5 extends GuestSingleTaskActivityStub {}
    public static class P8A6 extends GuestSingleTaskActivityStub {}
    public static class P8A7 extends GuestSingleTaskActivityStub {}
    // Slot 7
    public static class P7Entry extends GuestSingleTaskActivityStub {}
    /**
     * P7A0 has only the implicit no-argument constructor, so no data can be passed in when it is
     * constructed. Only members inherited from GuestActivityStub can carry its state.
     */
    public static class P7A0 extends GuestSingleTaskActivityStub {}
    public static class P7A1 extends GuestSingleTaskActivityStub {}
    public static class P7A2 extends GuestSingleTaskActivityStub {}
    public static class P7A3 extends GuestSingleTaskActivityStub {}
    public static class P7A4 extends GuestSingleTaskActivityStub {}
    public static class P7A5 extends GuestSingleTaskActivityStub {}
    public static class P7A6 extends GuestSingleTaskActivityStub {}
    public static class P7A7 extends GuestSingleTaskActivityStub {}
    // Slot 6
    public static class P6Entry extends GuestSingleTaskActivityStub {}
    /**
     * Slots 6 to 0 together hold 7 × 9 = 63 nested classes, the last 63 in the file.
     */
    public static class P6A0 extends GuestSingleTaskActivityStub {}
    public static class P6A1 extends GuestSingleTaskActivityStub {}
    public static class P6A2 extends GuestSingleTaskActivityStub {}
    public static class P6A3 extends GuestSingleTaskActivityStub {}
    public static class P6A4 extends GuestSingleTaskActivityStub {}
    public static class P6A5 extends GuestSingleTaskActivityStub {}
    public static class P6A6 extends GuestSingleTaskActivityStub {}
    public static class P6A7 extends GuestSingleTaskActivityStub {}
    // Slot 5
    public static class P5Entry extends GuestSingleTaskActivityStub {}
    /**
     * P5A0 implements no interface of its own, so getInterfaces() on it returns an empty array.
     * Any interface comes only from its ancestors.
     */
    public static class P5A0 extends GuestSingleTaskActivityStub {}
    public static class P5A1 extends GuestSingleTaskActivityStub {}
    public static class P5A2 extends GuestSingleTaskActivityStub {}
    public static class P5A3 extends GuestSingleTaskActivityStub {}
    public static class P5A4 extends GuestSingleTaskActivityStub {}
    public static class P5A5 extends GuestSingleTaskActivityStub {}
    public static class P5A6 extends GuestSingleTaskActivityStub {}
    public static class P5A7 extends GuestSingleTaskActivityStub {}
    // Slot 4
    public static class P4Entry extends GuestSingleTaskActivityStub {}
    /**
     * Slot 4 follows 59 groups, or 59 × 9 = 531 classes, so P4Entry is nested class 532 and P4A7
     * is 540.
     */
    public static class P4A0 extends GuestSingleTaskActivityStub {}
    public static class P4A1 extends GuestSingleTaskActivityStub {}
    public static class P4A2 extends GuestSingleTaskActivityStub {}
    public static class P4A3 extends GuestSingleTaskActivityStub {}
    public static class P4A4 extends GuestSingleTaskActivityStub {}
    public static class P4A5 extends GuestSingleTaskActivityStub {}
    public static class P4A6 extends GuestSingleTaskActivityStub {}
    public static class P4A7 extends GuestSingleTaskActivityStub {}
    // Slot 3
    public static class P3Entry extends GuestSingleTaskActivityStub {}
    /**
     * The implicit constructor has no throws clause, so constructing P3A0 can throw only unchecked
     * exceptions from the parent constructors.
     */
    public static class P3A0 extends GuestSingleTaskActivityStub {}
    public static class P3A1 extends GuestSingleTaskActivityStub {}
    public static class P3A2 extends GuestSingleTaskActivityStub {}
    public static class P3A3 extends GuestSingleTaskActivityStub {}
    public static class P3A4 extends GuestSingleTaskActivityStub {}
    public static class P3A5 extends GuestSingleTaskActivityStub {}
    public static class P3A6 extends GuestSingleTaskActivityStub {}
    public static class P3A7 extends GuestSingleTaskActivityStub {}
    // Slot 2
    public static class P2Entry extends GuestSingleTaskActivityStub {}
    /**
     * After P2A7 only slots 1 and 0 remain, with 18 more classes.
     */
    public static class P2A0 extends GuestSingleTaskActivityStub {}
    public static class P2A1 extends GuestSingleTaskActivityStub {}
    public static class P2A2 extends GuestSingleTaskActivityStub {}
    public static class P2A3 extends GuestSingleTaskActivityStub {}
    public static class P2A4 extends GuestSingleTaskActivityStub {}
    public static class P2A5 extends GuestSingleTaskActivityStub {}
    public static class P2A6 extends GuestSingleTaskActivityStub {}
    public static class P2A7 extends GuestSingleTaskActivityStub {}
    // Slot 1
    public static class P1Entry extends GuestSingleTaskActivityStub {}
    /**
     * Slot 1 is next to last. P1A0 is class 62 × 9 + 2 = 560, and only slot 0's nine classes come
     * after P1A7.
     */
    public static class P1A0 extends GuestSingleTaskActivityStub {}
    public static class P1A1 extends GuestSingleTaskActivityStub {}
    public static class P1A2 extends GuestSingleTaskActivityStub {}
    public static class P1A3 extends GuestSingleTaskActivityStub {}
    public static class P1A4 extends GuestSingleTaskActivityStub {}
    public static class P1A5 extends GuestSingleTaskActivityStub {}
    public static class P1A6 extends GuestSingleTaskActivityStub {}
    public static class P1A7 extends GuestSingleTaskActivityStub {}
    // Slot 0
    public static class P0Entry extends GuestSingleTaskActivityStub {}
    /**
     * Slot 0 is the lowest slot and closes the file. P0A0 is class 63 × 9 + 2 = 569 and P0A7 is
     * 576, the last nested class, matching 64 slots of nine.
     */
    public static class P0A0 extends GuestSingleTaskActivityStub {}
    public static class P0A1 extends GuestSingleTaskActivityStub {}
    public static class P0A2 extends GuestSingleTaskActivityStub {}
    public static class P0A3 extends GuestSingleTaskActivityStub {}
    public static class P0A4 extends GuestSingleTaskActivityStub {}
    public static class P0A5 extends GuestSingleTaskActivityStub {}
    public static class P0A6 extends GuestSingleTaskActivityStub {}
    public static class P0A7 extends GuestSingleTaskActivityStub {}
}
