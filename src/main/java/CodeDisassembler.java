/**
 * Turns an array of bytecode values, one byte value per `int`, into text with one instruction per
 * line, each indented by two spaces. Constant-pool references are rendered through the
 * `ClassFile`. `disassemble` asks `OpcodeInfo.formatOf` for the operand layout at the current
 * index, appends the name and operands, and moves `i` past them. Table and lookup switches are
 * handed to helpers that return how many values they consumed, padding included.
 */
public final class CodeDisassembler
{
	private ClassFile classFile;

	public CodeDisassembler(ClassFile classFile)
	{
		this.classFile = classFile;
	}

	public final String disassemble(int[] op)
	{
		// `i` is an absolute offset into `op`; the switch helpers depend on this, because their
		// padding is computed from `i % 4`.
		int i = 0;
		StringBuffer buffer = new StringBuffer();
		while (i < op.length)
		{
			buffer.append("  ");
			// dispatch on the operand layout of the instruction at i
			switch (OpcodeInfo.formatOf(op, i))
			{
				case 1:
				{
					buffer.append(OpcodeInfo.nameOf(op[i++]));
					buffer.append("\n");
				}
				break;
				case 2:
				{
					switch (op[i])
					{
						// For opcode 188 the operand is an array type code; codes 4 through 11 are
						// printed as primitive type names.
						case 188:
						{
							buffer.append(OpcodeInfo.nameOf(op[i++]));
							buffer.append(" ");
							switch (op[i])
							{
								case 4:
								{
									buffer.append("boolean");
									i++;
								}
								break;
								case 5:
								{
									buffer.append("char");
									i++;
								}
								break;
								case 6:
								{
									buffer.append("float");
									i++;
								}
								break;
								case 7:
								{
									buffer.append("double");
									i++;
								}
								break;
								case 8:
								{
									buffer.append("byte");
									i++;
								}
								break;
								case 9:
								{
									buffer.append("short");
									i++;
								}
								break;
								case 10:
								{
									buffer.append("int");
									i++;
								}
								break;
								case 11:
								{
									buffer.append("long");
									i++;
								}
								break;
							}
							buffer.append("\n");
						}
						break;
						// Opcode 18 takes a one-byte constant-pool index.
						case 18:
						{
							buffer.append(OpcodeInfo.nameOf(op[i++]));
							buffer.append(" ");
							buffer.append(classFile.constantToString(op[i++]));
							buffer.append("\n");
						}
						break;
						default:
						{
							buffer.append(OpcodeInfo.nameOf(op[i++]));
							buffer.append(" ");
							// For opcode 16 the operand is sign-extended through a `byte` cast, so
							// 0xFF prints as -1; other two-value forms print the operand unsigned.
							buffer.append(String.valueOf(op[i - 1] == 16 ? (byte)op[i++] : op[i++]));
							buffer.append("\n");
						}
						break;
					}
				}
				break;
				case 3:
				{
					// Opcodes 19 and 20 take a two-byte constant index; every other three-value
					// instruction is classified below.
					if (op[i] != 19 && op[i] != 20)
					{
						if (OpcodeInfo.isFieldInstruction(op[i]))
						{
							buffer.append(OpcodeInfo.nameOf(op[i++]));
							buffer.append(" ");
							// Big-endian index: the bytes 0x01, 0x02 give 258.
							final int index = op[i++] << 8 | op[i++];
							// Resolves the field reference through its class and name-and-type
							// entries and prints it as `class/name descriptor`.
							final FieldRefInfo fieldRef = (FieldRefInfo)classFile.entries[index];
							final ClassInfo classInfo = (ClassInfo)classFile.entries[fieldRef.classIndex];
							final NameAndTypeInfo nameAndType = (NameAndTypeInfo)classFile.entries[fieldRef.nameAndTypeIndex];
							buffer.append(((Utf8Info)classFile.entries[classInfo.nameIndex]).value).append("/")
									.append(((Utf8Info)classFile.entries[nameAndType.nameIndex]).value).append(" ")
									.append(((Utf8Info)classFile.entries[nameAndType.descriptorIndex]).value);
							buffer.append("\n");
						}
						else if (OpcodeInfo.isInvokeInstruction(op[i]))
						{
							buffer.append(OpcodeInfo.nameOf(op[i++]));
							buffer.append(" ");
							buffer.append(classFile.methodRefToString(op[i++] << 8 | op[i++]));
							buffer.append("\n");
						}
						else if (OpcodeInfo.isBranchInstruction(op[i]) || op[i] == 17)
						{
							buffer.append(OpcodeInfo.nameOf(op[i++]));
							buffer.append(" ");
							// Signed 16-bit operand, used by branches and by opcode 17: for 0xFF,
							// 0xFE, `(short)0xFF00` is -256, and OR-ing 0xFE gives -2.
							buffer.append(String.valueOf((short)(op[i++] << 8) | op[i++]));
							buffer.append("\n");
						}
						else if (op[i] == 132)
						{
							buffer.append(OpcodeInfo.nameOf(op[i++]));
							buffer.append(" ");
							buffer.append(String.valueOf(op[i++]));
							buffer.append(" ");
							buffer.append(String.valueOf((byte)op[i++]));
							buffer.append("\n");
						}
						else
						{
							buffer.append(OpcodeInfo.nameOf(op[i++]));
							buffer.append(" ");
							buffer.append(classFile.classToString(op[i++] << 8 | op[i++]));
							buffer.append("\n");
						}
					}
					else
					{
						buffer.append(OpcodeInfo.nameOf(op[i++]));
						buffer.append(" ");
						buffer.append(classFile.constantToString(op[i++] << 8 | op[i++]));
						buffer.append("\n");
					}
				}
				break;
				case 4:
				{
					buffer.append(OpcodeInfo.nameOf(op[i++]));
					buffer.append(' ');
					// Format 4 prints a two-byte class index and then a one-byte count.
					buffer.append(classFile.classToString(op[i++] << 8 | op[i++]));
					buffer.append(' ');
					buffer.append(String.valueOf(op[i++]));
					buffer.append("\n");
				}
				break;
				case 5:
				{
					buffer.append(OpcodeInfo.nameOf(op[i++]));
					buffer.append(" ");
					buffer.append(classFile.methodRefToString(op[i++] << 8 | op[i++]));
					buffer.append(" ");
					// Format 5 prints the count byte and then skips it together with the byte
					// after it, 2 values in all.
					buffer.append(String.valueOf(op[i]));
					i += 2;
					buffer.append("\n");
				}
				break;
				case 6:
				{
					buffer.append(OpcodeInfo.nameOf(op[i++]));
					// Format 6 joins two opcode names with `&`, then prints an unsigned and a
					// signed 16-bit value; 0xFF, 0xFF prints 65535 for the first and -1 for the
					// second.
					buffer.append("&").append(OpcodeInfo.nameOf(op[i++]));
					buffer.append(' ');
					buffer.append(String.valueOf(op[i++] << 8 | op[i++]));
					buffer.append(' ');
					buffer.append(String.valueOf((short)(op[i++] << 8 | op[i++])));
					buffer.append("\n");
				}
				break;
				// These format codes equal the opcode values the helpers decode.
				case 170:
				{
					buffer.append(OpcodeInfo.nameOf(op[i++]));
					buffer.append(' ');
					// `i` already points past the opcode, and the helper's return value covers the
					// padding as well as the table.
					i += appendTableSwitch(buffer, op, i);
				}
				break;
				case 171:
				{
					buffer.append(OpcodeInfo.nameOf(op[i++]));
					buffer.append(' ');
					i += appendLookupSwitch(buffer, op, i);
				}
				break;
			}
		}
		return buffer.toString();
	}

	private static int appendTableSwitch(StringBuffer buffer, int[] op, int i)
	{
	  // `i2` marks the start, so the return value is the number of values consumed, padding
	  // included.
	  int i2 = i;
	  // skip padding up to the next 4-byte boundary
	  while(i<i2+4&&i%4!=0) { i++; }
	  // The first aligned word is printed before the entries.
	  int j = op[i] << 24 | op[i+1] << 16 | op[i+2] << 8 | op[i+3];
	  i+=4;
	  buffer.append(String.valueOf(j));
	  buffer.append(' ');
	  int low = op[i] << 24 | op[i+1] << 16 | op[i+2] << 8 | op[i+3];
	  i+=4;
	  int high = op[i] << 24 | op[i+1] << 16 | op[i+2] << 8 | op[i+3];
	  i+=4;
	  // Prints `high - low + 1` entries keyed from `low`: with `low` = 1 and `high` = 3 the output
	  // has the form `1:a,2:b,3:c`.
	  for(int index=0;index<high-low+1;index++) {
	    int k = op[i] << 24 | op[i+1] << 16 | op[i+2] << 8 | op[i+3];
	    i+=4;
	    buffer.append(String.valueOf(low+index));
	    buffer.append(":");
	    buffer.append(String.valueOf(k));
	    if(index<high-low) buffer.append(',');
	  }
	  buffer.append("\n");
	  return i-i2;
	}

	private static int appendLookupSwitch(StringBuffer buffer, int[] op, int i)
	{
	  int i2 = i;
	  // skip padding up to the next 4-byte boundary
	  while(i<i2+4&&i%4!=0) { i++; }
	  // As in the table form, the first aligned word is printed first; starting at `i` = 5,
	  // padding skips to 8.
	  int j = op[i] << 24 | op[i+1] << 16 | op[i+2] << 8 | op[i+3];
	  i+=4;
	  buffer.append(String.valueOf(j));
	  buffer.append(' ');
	  int nPairs = op[i] << 24 | op[i+1] << 16 | op[i+2] << 8 | op[i+3];
	  i+=4;
	  // Each pair is printed as `match:offset`, with commas between pairs and no trailing comma.
	  for(int index=0;index<nPairs;index++) {
	    int match = op[i] << 24 | op[i+1] << 16 | op[i+2] << 8 | op[i+3];
	    i+=4;
	    buffer.append(String.valueOf(match));
	    buffer.append(':');
	    int offset = op[i] << 24 | op[i+1] << 16 | op[i+2] << 8 | op[i+3];
	    i+=4;
	    buffer.append(String.valueOf(offset));
	    if(index<nPairs-1) buffer.append(',');
	  }
	  buffer.append("\n");
	  return i-i2;
	}
}
