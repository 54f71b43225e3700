/*
 * Immutable holder of a type's name, Apex name and byte-code name, set only through its Builder.
 */
package apex.jorje.semantic.symbol.type.common;

import com.google.common.base.MoreObjects;

public class UserTypeName
{
    private final String apexName;
    private final String byteCodeName;
    private final String name;

    /**
     * Copies the builder's current values, so later changes to the builder do not affect an
     * instance already built; any value never set stays null.
     */
    private UserTypeName(Builder builder)
    {
        this.name = builder.name;
        this.apexName = builder.apexName;
        this.byteCodeName = builder.byteCodeName;
    }

    public static Builder builder()
    {
        return new Builder();
    }

    public String getApexName()
    {
        return apexName;
    }

    public String getByteCodeName()
    {
        return byteCodeName;
    }

    public String getName()
    {
        return name;
    }

    @Override
    public String toString()
    {
        // Shows only the Apex and byte-code names; name is left out.
        return MoreObjects.toStringHelper(this)
            .add("apexName", apexName)
            .add("byteCodeName", byteCodeName)
            .toString();
    }

    /**
     * Setters return the builder for chaining. Each build call makes a new instance from the
     * values set so far, so one builder can produce several.
     */
    public static class Builder
    {
        private String apexName;
        private String byteCodeName;
        private String name;

        private Builder()
        {
        }

        public UserTypeName build()
        {
            return new UserTypeName(this);
        }

        public Builder setApexName(String apexName)
        {
            this.apexName = apexName;
            return this;
        }

        public Builder setByteCodeName(String byteCodeName)
        {
            this.byteCodeName = byteCodeName;
            return this;
        }

        public Builder setName(String name)
        {
            this.name = name;
            return this;
        }
    }
}
