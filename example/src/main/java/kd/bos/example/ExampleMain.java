package kd.bos.example; public class ExampleMain { public static void main(String[] a) {} }
