// Stand-in for com.mojang.brigadier.exceptions.CommandSyntaxException of Brigadier
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
