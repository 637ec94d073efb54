/** JVM opcode mnemonics and operand layouts used by CodeDisassembler. */
public final class OpcodeInfo
{
	/**
	 * Indexed by opcode value, from 0 to 201, so NAMES.length is 202. For example, entry 186 is
	 * invokedynamic and entry 196 is wide.
	 */
	private static final String[] NAMES = {
		"nop", "aconst_null", "iconst_m1", "iconst_0", "iconst_1", "iconst_2", "iconst_3", "iconst_4",
		"iconst_5", "lconst_0", "lconst_1", "fconst_0", "fconst_1", "fconst_2", "dconst_0", "dconst_1",
		"bipush", "sipush", "ldc", "ldc_w", "ldc2_w", "iload", "lload", "fload",
		"dload", "aload", "iload_0", "iload_1", "iload_2", "iload_3", "lload_0", "lload_1",
		"lload_2", "lload_3", "fload_0", "fload_1", "fload_2", "fload_3", "dload_0", "dload_1",
		"dload_2", "dload_3", "aload_0", "aload_1", "aload_2", "aload_3", "iaload", "laload",
		"faload", "daload", "aaload", "baload", "caload", "saload", "istore", "lstore",
		"fstore", "dstore", "astore", "istore_0", "istore_1", "istore_2", "istore_3", "lstore_0",
		"lstore_1", "lstore_2", "lstore_3", "fstore_0", "fstore_1", "fstore_2", "fstore_3", "dstore_0",
		"dstore_1", "dstore_2", "dstore_3", "astore_0", "astore_1", "astore_2", "astore_3", "iastore",
		"lastore", "fastore", "dastore", "aastore", "bastore", "castore", "sastore", "pop",
		"pop2", "dup", "dup_x1", "dup_x2", "dup2", "dup2_x1", "dup2_x2", "swap",
		"iadd", "ladd", "fadd", "dadd", "isub", "lsub", "fsub", "dsub",
		"imul", "lmul", "fmul", "dmul", "idiv", "ldiv", "fdiv", "ddiv",
		"irem", "lrem", "frem", "drem", "ineg", "lneg", "fneg", "dneg",
		"ishl", "lshl", "ishr", "lshr", "iushr", "lushr", "iand", "land",
		"ior", "lor", "ixor", "lxor", "iinc", "i2l", "i2f", "i2d",
		"l2i", "l2f", "l2d", "f2i", "f2l", "f2d", "d2i", "d2l",
		"d2f", "i2b", "i2c", "i2s", "lcmp", "fcmpl", "fcmpg", "dcmpl",
		"dcmpg", "ifeq", "ifne", "iflt", "ifge", "ifgt", "ifle", "if_icmpeq",
		"if_icmpne", "if_icmplt", "if_icmpge", "if_icmpgt", "if_icmple", "if_acmpeq", "if_acmpne", "goto",
		"jsr", "ret", "tableswitch", "lookupswitch", "ireturn", "lreturn", "freturn", "dreturn",
		"areturn", "return", "getstatic", "putstatic", "getfield", "putfield", "invokevirtual", "invokespecial",
		"invokestatic", "invokeinterface", "invokedynamic", "new", "newarray", "anewarray", "arraylength", "athrow",
		"checkcast", "instanceof", "monitorenter", "monitorexit", "wide", "multianewarray", "ifnull", "ifnonnull",
		"goto_w", "jsr_w"
	};

	static String nameOf(int opcode)
	{
		// Values outside the table, such as 254, get a generated name like op_254.
		if (opcode < 0 || opcode >= NAMES.length)
		{
			return "op_" + opcode;
		}
		return NAMES[opcode];
	}

	/**
	 * 1 to 6 select a case of CodeDisassembler; 170 and 171 are the switches. Unknown opcodes,
	 * goto_w and jsr_w give 1, so only the opcode byte is consumed.
	 */
	static int formatOf(int[] op, int i)
	{
		final int c = op[i];
		// Format 2 covers one operand byte: bipush, ldc, the indexed loads and stores, ret and
		// newarray.
		if (c == 16 || c == 18 || c >= 21 && c <= 25 || c >= 54 && c <= 58 || c == 169 || c == 188)
		{
			return 2;
		}
		// Format 3 covers two operand bytes: sipush, ldc_w, ldc2_w, iinc, the 16-bit branches,
		// field access, invokevirtual to invokestatic, new, anewarray, checkcast and instanceof.
		if (c == 17 || c == 19 || c == 20 || c == 132 || isBranchInstruction(c) || c >= 178 && c <= 184
				|| c == 187 || c == 189 || c == 192 || c == 193)
		{
			return 3;
		}
		switch (c)
		{
			// multianewarray, which has three operand bytes.
			case 197:
				return 4;
			// invokeinterface and invokedynamic, each with four operand bytes.
			case 185:
			case 186:
				return 5;
			// wide, whose length depends on the opcode that follows it.
			case 196:
				return 6;
			case 170:
			case 171:
				// Returning the opcode itself lets the caller tell tableswitch from lookupswitch;
				// both have padded operands of variable length.
				return c;
			default:
				return 1;
		}
	}

	static boolean isFieldInstruction(int opcode)
	{
		// getstatic, putstatic, getfield and putfield.
		return opcode >= 178 && opcode <= 181;
	}

	static boolean isInvokeInstruction(int opcode)
	{
		// invokevirtual, invokespecial and invokestatic; invokeinterface (185) is outside this
		// range.
		return opcode >= 182 && opcode <= 184;
	}

	static boolean isBranchInstruction(int opcode)
	{
		// Covers the conditional ifs, goto and jsr (153 to 168) plus ifnull and ifnonnull. ret
		// (169), goto_w and jsr_w are not included.
		return opcode >= 153 && opcode <= 168 || opcode == 198 || opcode == 199;
	}
}
