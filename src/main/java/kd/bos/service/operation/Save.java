package kd.bos.service.operation;

public class Save {
}
