/*
 * Defines a nested enum of nineteen column kinds, each bound to a fixed string code. The codes run
 * from "1" to "19" in declaration order, and value() returns the code for a constant.
 */
package com.weldera.android;

public class ColumnTypeEnum {

    public enum Column_Type {
        Varchar("1"),
        NaturalNumber("2"),
        Date("3"),
        Forgien("4"),
        Option("5"),
        Money("6"),
        WebSite("7"),
        PostCode("8"),
        Ratio("9"),
        Email("10"),
        Phone("11"),
        Num("12"),
        Datetime("13"),
        Time("14"),
        CheckBox("15"),
        SerialNumber("16"),
        Formula("17"),
        BigColumn("18"),
        Address("19");
        private final String value;

        private Column_Type(String value) {
            this.value = value;
        }

        public String value() {
            return this.value;
        }
    }
}
