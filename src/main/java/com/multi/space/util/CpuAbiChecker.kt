package com.multi.space.util

object CpuAbiChecker {
    /**
     * 检测CPU ABI (Application Binary Interface)
     *
     * 通过反射调用Android SystemProperties类的get方法，
     * 查询系统属性 "ro.product.cpu.abi" 来获取设备的CPU架构信息。
     *
     * @return true 如果检测到特定的ABI，
     *         false 如果未检测到或检测失败（不抛出异常）
     *
     * @note 所有异常都会被安静地捕获并返回false，不会影响正常流程。
     */
    fun hasSpecialAbi(): Boolean {
        return try {
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val getMethod = systemPropertiesClass.getDeclaredMethod("get", String::class.java)
            val abi = getMethod.invoke(null, "ro.product.cpu.abi") as String

            // 检测是否包含特定的ABI标识
            abi.contains("") || abi.contains("")
        } catch (e: Throwable) {
            // 捕获所有异常（包括反射失败、安全异常等）
            false
        }
    }
}
