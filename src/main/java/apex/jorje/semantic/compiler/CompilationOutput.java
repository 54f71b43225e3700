/*
 * Holds one emitted type and is built only through its Builder, which gathers the bytes, inner
 * outputs and trigger data. build() reads them into final fields, and the inner outputs are taken
 * as an immutable snapshot, so inner outputs added to the builder later do not reach an output
 * already built.
 */
package apex.jorje.semantic.compiler;

import apex.jorje.semantic.symbol.type.CodeUnitDetails;
import apex.jorje.semantic.symbol.type.SObjectTypeInfo;
import apex.jorje.semantic.symbol.type.TypeInfo;

import com.google.common.collect.ImmutableList;

import java.util.Collections;
import java.util.List;

/**
 * The class file emitted for one type, with the outputs of its inner types. The file is named by
 * the type's byte code name.
 */
public class CompilationOutput {
    private final TypeInfo type;
    private final byte[] bytes;
    private final List<CompilationOutput> innerOutputs;
    /**
     * Null unless the type is a trigger.
     */
    private final SObjectTypeInfo triggerTarget;
    private final List<TriggerUsage> triggerUsages;

    private CompilationOutput(Builder builder) {
        // The type is taken from the code unit details when build() runs, not when the builder is
        // created.
        type = builder.codeUnit.getType();
        bytes = builder.bytes;
        innerOutputs = builder.innerOutputs.build();
        triggerTarget = builder.triggerTarget;
        // The usage list is kept as passed to setTriggerInfo, not copied.
        triggerUsages = builder.triggerUsages;
    }

    public static Builder builder(CodeUnitDetails codeUnit) {
        return new Builder(codeUnit);
    }

    public TypeInfo getType() {
        return type;
    }

    public byte[] getBytes() {
        // The builder's array itself; null if setBytes was never called.
        return bytes;
    }

    public List<CompilationOutput> getInnerOutputs() {
        return innerOutputs;
    }

    public SObjectTypeInfo getTriggerTarget() {
        return triggerTarget;
    }

    /**
     * Empty unless the type is a trigger.
     */
    public List<TriggerUsage> getTriggerUsages() {
        return triggerUsages;
    }

    public static class Builder {
        private final CodeUnitDetails codeUnit;
        private final ImmutableList.Builder<CompilationOutput> innerOutputs = ImmutableList.builder();
        private byte[] bytes;
        private SObjectTypeInfo triggerTarget;
        /**
         * Starts as an empty list, so an output built without setTriggerInfo has an empty list
         * rather than null.
         */
        private List<TriggerUsage> triggerUsages = Collections.emptyList();

        private Builder(CodeUnitDetails codeUnit) {
            this.codeUnit = codeUnit;
        }

        public Builder add(CompilationOutput innerOutput) {
            innerOutputs.add(innerOutput);
            return this;
        }

        public Builder setBytes(byte[] bytes) {
            this.bytes = bytes;
            return this;
        }

        /**
         * Target and usages are set in one call; without it the target stays null.
         */
        public Builder setTriggerInfo(SObjectTypeInfo target, List<TriggerUsage> usages) {
            this.triggerTarget = target;
            this.triggerUsages = usages;
            return this;
        }

        public CompilationOutput build() {
            return new CompilationOutput(this);
        }
    }
}
