// Stand-in for MeChat's MCClient (chat service): the code only names the class.
package com.mechat.mechatlibrary;

public class MCClient {
}
