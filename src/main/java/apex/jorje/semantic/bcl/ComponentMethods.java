/*
 * Builds AsmMethod descriptors that read and write component and flow-interview properties, each
 * as a virtual call on the property's defining type. The first type passed to setSignature is the
 * return type. Aura and flow accessors put the property name into the method name. Visualforce
 * accessors use the fixed names getValue and setValue with extra String parameters, so one pair
 * serves every property of a type.
 */
package apex.jorje.semantic.bcl;

import apex.jorje.semantic.symbol.member.variable.AuraComponentPropertyInfo;
import apex.jorje.semantic.symbol.member.variable.FlowInterviewPropertyInfo;
import apex.jorje.semantic.symbol.member.variable.VfComponentPropertyInfo;
import apex.jorje.semantic.symbol.type.TypeInfos;

public class ComponentMethods {
	/**
	 * Prepended to the property name, so a property named label is read through a method named
	 * __sfdc_getter_label that takes no arguments and returns Object.
	 */
	private static final String AURA_PREFIX = "__sfdc_getter_";
	private static final String FLOW_PREFIX = "__sfdc_dynamic_";

	public static AsmMethod auraPropGetter(AuraComponentPropertyInfo info) {
		return AsmMethod.builder()
				.setDefiningTypeAsByteCodeMethodName(info.getDefiningType())
				.setFunction(AURA_PREFIX + info.getName())
				.setSignature(TypeInfos.OBJECT)
				.invokeVirtual()
				.build();
	}

	/**
	 * The property's name is not used here, so every Visualforce property of the same defining
	 * type gets an identical descriptor.
	 */
	public static AsmMethod vfPropGetter(VfComponentPropertyInfo info) {
		return AsmMethod.builder()
				.setDefiningTypeAsByteCodeMethodName(info.getDefiningType())
				.setFunction("getValue")
				.setSignature(TypeInfos.OBJECT, TypeInfos.STRING, TypeInfos.STRING)
				.invokeVirtual()
				.build();
	}

	public static AsmMethod vfPropSetter(VfComponentPropertyInfo info) {
		return AsmMethod.builder()
				.setDefiningTypeAsByteCodeMethodName(info.getDefiningType())
				.setFunction("setValue")
				.setSignature(TypeInfos.VOID, TypeInfos.OBJECT, TypeInfos.STRING)
				.invokeVirtual()
				.build();
	}

	public static AsmMethod flowInterviewPropGetter(FlowInterviewPropertyInfo info) {
		return AsmMethod.builder()
				.setDefiningTypeAsByteCodeMethodName(info.getDefiningType())
				.setFunction(FLOW_PREFIX + info.getName())
				.setSignature(TypeInfos.OBJECT)
				.invokeVirtual()
				.build();
	}

	/**
	 * Uses the same method name as flowInterviewPropGetter; the two differ only in signature, a
	 * void return with one Object parameter instead of an Object return with none.
	 */
	public static AsmMethod flowInterviewPropSetter(FlowInterviewPropertyInfo info) {
		return AsmMethod.builder()
				.setDefiningTypeAsByteCodeMethodName(info.getDefiningType())
				.setFunction(FLOW_PREFIX + info.getName())
				.setSignature(TypeInfos.VOID, TypeInfos.OBJECT)
				.invokeVirtual()
				.build();
	}
}
