/*
 * Expands a chain of properties into every combination of their values, one Sku per combination.
 * Each Property holds its values and links to the next Property; build walks that chain
 * recursively, multiplying the current Sku list by each property's values. test builds a
 * three-property chain and logs the combinations.
 */
package com.tordevan;

import com.tordevan.base.Debuger;

import java.util.ArrayList;
import java.util.List;

public class SkuBuilder {

    //property1.value1
    //      .value2
    //      .value3
    //        property'1.value1
    //                  .value2
    //         property''1.value1
    //                   .value2


    public void test() {
        // Built back to front so each property can be given its successor; 3 × 3 × 2 values give
        // 18 SKUs.
        Property propertyC = new Property("property_c", null);
        propertyC.appendValue(new PropertyValue("C1"));
        propertyC.appendValue(new PropertyValue("C2"));

        Property propertyB = new Property("property_b", propertyC);
        propertyB.appendValue(new PropertyValue("B1"));
        propertyB.appendValue(new PropertyValue("B2"));
        propertyB.appendValue(new PropertyValue("B3"));

        Property propertyA = new Property("property_a",propertyB);
        propertyA.appendValue(new PropertyValue("A1"));
        propertyA.appendValue(new PropertyValue("A2"));
        propertyA.appendValue(new PropertyValue("A3"));

        List<Sku> skuList = new ArrayList<Sku>();
        List<Sku> resultSkuList = build(skuList, propertyA);

        for (int i = 0; i < resultSkuList.size(); i++) {
            Sku curSku = resultSkuList.get(i);
            curSku.showValues();
        }

    }

    /**
     * An empty skuList marks the start, where each value seeds a one-value Sku; otherwise each Sku
     * is cloned once per value, e.g. [A1, A2] with B1, B2 gives A1B1, A1B2, A2B1, A2B2, grouped by
     * the earlier Sku.
     */
    public List<Sku> build(List<Sku> skuList, Property prop) {
        List<Sku> resultList = new ArrayList<Sku>();

        // Because empty means start, a property with no values that empties the list makes the
        // next property begin again from one-value SKUs.
        if (skuList.size() == 0) {
            for (int m = 0; m < prop.mValueList.size(); m++) {
                PropertyValue value = prop.mValueList.get(m);
                Sku curSku = new Sku();
                curSku.appendValue(value);
                resultList.add(curSku);
            }
        }

        for (int i = 0; i < skuList.size(); i++) {
            Sku curSku = skuList.get(i);
            for (int m = 0; m < prop.mValueList.size(); m++) {
                PropertyValue value = prop.mValueList.get(m);
                Sku newSku = curSku.clone();
                newSku.appendValue(value);
                resultList.add(newSku);
            }
        }

        if (prop.mNextProperty != null) {
            resultList = build(resultList, prop.mNextProperty);
        }

        return resultList;
    }

    private static class Sku {
        public List<PropertyValue> mValueList = new ArrayList<PropertyValue>();

        public void appendValue(PropertyValue value) {
            mValueList.add(value);
        }

        void showValues() {
            String strValues = "";
            for (int i = 0; i < mValueList.size(); i++) {
                PropertyValue value = mValueList.get(i);
                // Each name is followed by a comma, so a full Sku logs as A1,B1,C1, with a
                // trailing comma.
                strValues += value.getName();
                strValues +=",";
            }
            Debuger.printfLog(strValues);
        }

        /**
         * Overrides Object.clone with a public covariant signature but copies by hand, so
         * Cloneable isn't needed; the copy shares the value objects, but appending to it leaves
         * the source list unchanged.
         */
        public Sku clone() {
            Sku newSku = new Sku();
            for (int i = 0; i < mValueList.size(); i++) {
                newSku.appendValue(mValueList.get(i));
            }
            return newSku;
        }
    }

    /**
     * Extending PropertyValue gives a property its own name; mNextProperty is null at the end of
     * the chain, which stops the recursion in build.
     */
    private static class Property extends PropertyValue {
        private Property mNextProperty = null;
        private List<PropertyValue> mValueList = new ArrayList<PropertyValue>();

        public Property(String name, Property nextProp) {
            super(name);
            mNextProperty = nextProp;
        }

        public void appendValue(PropertyValue value) {
            mValueList.add(value);
        }
    }

    private static class PropertyValue {
        private String mValueName = "";

        public String getName() {
            return mValueName;
        }

        public PropertyValue(String name) {
            mValueName = name;
        }

    }
}
