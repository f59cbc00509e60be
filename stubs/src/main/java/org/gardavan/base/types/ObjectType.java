// Stand-in for the maker's type library: a value of a Java class, named by the class.
package org.gardavan.base.types;

public class ObjectType extends DataType {
    protected String declarationName;

    public ObjectType(Class<?> clazz) {
        super(DataTypeName.Object);
        this.declarationName = clazz.getName();
    }

    public String getDeclarationName() {
        return declarationName;
    }

    @Override
    public String toString() {
        return name + "<" + declarationName + ">";
    }
}
